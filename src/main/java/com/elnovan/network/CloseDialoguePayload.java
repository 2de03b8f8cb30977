/*
 * Tells the server that the player closed a dialogue with the entity whose network id is given.
 * The handler looks that id up in the player's current level and, if the entity is a
 * YuukiKagurazakaEntity, ends its dialogue with the player. DwarfTaskService is told to stop
 * dialogue for the same id in every case, whatever the entity turns out to be.
 */
package com.elnovan.network;

import com.elnovan.data.DwarfTaskService;
import com.elnovan.entity.YuukiKagurazakaEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CloseDialoguePayload(int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CloseDialoguePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "close_dialogue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CloseDialoguePayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CloseDialoguePayload::entityId,
            CloseDialoguePayload::new);

    @Override
    public Type<CloseDialoguePayload> type() {
        return TYPE;
    }

    public static void handle(CloseDialoguePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // An id with no entity in this level yields null, which fails the instanceof test
            // below.
            Entity entity = player.level().getEntity(payload.entityId);
            if (entity instanceof YuukiKagurazakaEntity yuuki) {
                yuuki.stopDialogue(player);
            }
            DwarfTaskService.stopDialogue(player, payload.entityId);
        });
    }
}
