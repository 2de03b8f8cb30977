// Stand-in for Minecraft's MapItem (not served by any registry): makes filled maps whose MapItemSavedData the level keeps.
package net.minecraft.world.item;

import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends ComplexItem {
    public MapItem(Properties properties) { super(properties); }

    public static ItemStack create(Level level, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        ItemStack stack = new ItemStack(Items.FILLED_MAP);
        MapId id = createNewSavedData(level, x, z, scale, trackingPosition, unlimitedTracking);
        stack.set(DataComponents.MAP_ID, id);
        return stack;
    }

    private static MapId createNewSavedData(Level level, int x, int z, int scale, boolean trackingPosition, boolean unlimitedTracking) {
        MapItemSavedData data = MapItemSavedData.createFresh(x, z, (byte) scale, trackingPosition, unlimitedTracking, level.dimension());
        MapId id = level.getFreeMapId();
        level.setMapData(id, data);
        return id;
    }

    @Nullable public static MapItemSavedData getSavedData(@Nullable MapId id, Level level) { return id == null ? null : level.getMapData(id); }
    @Nullable public static MapItemSavedData getSavedData(ItemStack stack, Level level) { return getSavedData(stack.get(DataComponents.MAP_ID), level); }
}
