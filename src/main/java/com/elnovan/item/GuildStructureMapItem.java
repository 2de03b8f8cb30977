/*
 * Used on the server, the item finds the nearest structure in its tag around the player and
 * consumes one of itself. It gives a filled map centred on that structure, marked with a red X and
 * named by its translation key. On the client it reports success and does nothing; a failed search
 * fails and keeps the stack.
 */
package com.elnovan.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.saveddata.maps.MapDecorationTypes;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

/**
 * Unfilled guild map: used on the server, it locates the nearest structure of its structure tag
 * and turns into a filled map marked with that structure, named by its translation key.
 */
public class GuildStructureMapItem extends Item {
    private static final int SEARCH_RADIUS_CHUNKS = 100;

    private final TagKey<Structure> structureTag;
    private final String nameKey;

    public GuildStructureMapItem(Properties properties, ResourceLocation structureId, String nameKey) {
        super(properties);
        this.structureTag = TagKey.create(Registries.STRUCTURE, structureId);
        this.nameKey = nameKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.success(stack);
        }
        // The false argument asks for the nearest structure even if it was found before, rather
        // than only unexplored ones.
        BlockPos target = serverLevel.findNearestMapStructure(this.structureTag, player.blockPosition(), SEARCH_RADIUS_CHUNKS, false);
        if (target == null) {
            return InteractionResultHolder.fail(stack);
        }
        // Uses scale 2, with position and unlimited tracking on, and centres the map on the
        // target's x and z.
        ItemStack map = MapItem.create(serverLevel, target.getX(), target.getZ(), (byte) 2, true, true);
        MapItemSavedData.addTargetDecoration(map, target, "+", MapDecorationTypes.RED_X);
        map.set(DataComponents.ITEM_NAME, Component.translatable(this.nameKey));
        stack.shrink(1);
        // When this was the last blank map, the filled map takes its place in the hand. Otherwise
        // it goes into the inventory, or is dropped at the player when the inventory is full.
        if (stack.isEmpty()) {
            return InteractionResultHolder.success(map);
        }
        if (!player.getInventory().add(map)) {
            player.drop(map, false);
        }
        return InteractionResultHolder.success(stack);
    }
}
