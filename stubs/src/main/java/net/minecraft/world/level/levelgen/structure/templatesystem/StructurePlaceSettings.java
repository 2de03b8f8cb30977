// Stand-in for Minecraft's StructurePlaceSettings (not served by any registry): the processors and liquid handling for placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private final List<StructureProcessor> processors = new ArrayList<>();
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;
    private boolean ignoreEntities;

}
