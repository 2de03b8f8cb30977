// Stand-in for ManasCore's ManasRaceInstance (not served by any registry): the race an entity has, named by its id.
package io.github.manasmods.manascore.race.api;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class ManasRaceInstance {
    private final ResourceLocation raceId;

    public ManasRaceInstance(ResourceLocation raceId) { this.raceId = raceId; }

    public MutableComponent getDisplayName() { return Component.translatable(raceId.getNamespace() + ".race." + raceId.getPath()); }
}
