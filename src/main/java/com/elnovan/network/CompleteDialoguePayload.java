/*
 * Reports that the player finished a dialogue, naming the dialogue by id and the entity that spoke
 * it. The server records the id in the player's SEEN_DIALOGUES attachment. Then, as with closing,
 * it ends the dialogue on the entity if that entity is a YuukiKagurazakaEntity.
 */
package com.elnovan.network;

import com.elnovan.entity.YuukiKagurazakaEntity;
import com.elnovan.registry.GuildAttachments;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record CompleteDialoguePayload(ResourceLocation id, int entityId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CompleteDialoguePayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "complete_dialogue"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CompleteDialoguePayload> STREAM_CODEC = StreamCodec.composite(
            ResourceLocation.STREAM_CODEC, CompleteDialoguePayload::id,
            ByteBufCodecs.VAR_INT, CompleteDialoguePayload::entityId,
            CompleteDialoguePayload::new);

    @Override
    public Type<CompleteDialoguePayload> type() {
        return TYPE;
    }

    public static void handle(CompleteDialoguePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player player = context.player();
            // The stored set is copied into a new HashSet before adding, so the change reaches the
            // attachment only through setData.
            Set<ResourceLocation> seen = new HashSet<>(player.getData(GuildAttachments.SEEN_DIALOGUES));
            // add returns false for an id already seen, so a repeated completion leaves the
            // attachment untouched.
            if (seen.add(payload.id())) {
                player.setData(GuildAttachments.SEEN_DIALOGUES, seen);
            }
            // The seen mark is written before the entity lookup, so it is kept even when the
            // entity is no longer in the level.
            Entity entity = player.level().getEntity(payload.entityId());
            if (entity instanceof YuukiKagurazakaEntity yuuki) {
                yuuki.stopDialogue(player);
            }
        });
    }
}
