// Stand-in for Minecraft's MapDecorationTypes (not served by any registry): the vanilla map markers, registered as minecraft:<id>.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class MapDecorationTypes {
    public static final Holder<MapDecorationType> RED_X = register("red_x", "red_x", false, -1, true, false);

    private static Holder<MapDecorationType> register(String id, String asset, boolean showOnItemFrame, int mapColor, boolean trackCount, boolean explorationMapElement) {
        MapDecorationType type = new MapDecorationType(ResourceLocation.withDefaultNamespace(asset), showOnItemFrame, mapColor, explorationMapElement, trackCount);
        return Registry.registerForHolder(BuiltInRegistries.MAP_DECORATION_TYPE, ResourceLocation.withDefaultNamespace(id), type);
    }
}
