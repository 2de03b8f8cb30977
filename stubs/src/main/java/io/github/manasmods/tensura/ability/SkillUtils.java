// Stand-in for Tensura's SkillUtils (not served by any registry): skill-related checks, here whether a dimension is the spiritual world.
package io.github.manasmods.tensura.ability;

import io.github.manasmods.tensura.world.TensuraDimensions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class SkillUtils {
    public static boolean inSpiritualWorld(ResourceKey<Level> dimension) { return TensuraDimensions.SPIRITUAL_WORLD.equals(dimension); }
}
