/*
 * Asks the client to open a dialogue. It carries the dialogue's resource id, the network id of the
 * entity involved and the GuildDialogue content, and the handler passes it to
 * GuildDialogueClient.open on the main thread.
 */
package com.elnovan.network;

import com.elnovan.client.GuildDialogueClient;
import com.elnovan.dialogue.GuildDialogue;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenDialoguePayload(ResourceLocation id, int entityId, GuildDialogue dialogue)
        implements CustomPacketPayload {
    public static final Type<OpenDialoguePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "open_dialogue"));

    /**
     * The codec is typed on RegistryFriendlyByteBuf instead of plain ByteBuf, so it can compose
     * sub-codecs that need registry access; entityId travels as a VarInt between the id and the
     * dialogue.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenDialoguePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ResourceLocation.STREAM_CODEC, OpenDialoguePayload::id,
                    ByteBufCodecs.VAR_INT, OpenDialoguePayload::entityId,
                    GuildDialogue.STREAM_CODEC, OpenDialoguePayload::dialogue,
                    OpenDialoguePayload::new
            );

    @Override
    public Type<OpenDialoguePayload> type() {
        return TYPE;
    }

    public static void handle(OpenDialoguePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> GuildDialogueClient.open(payload));
    }
}
