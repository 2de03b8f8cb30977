/*
 * Accepts a guild signature from the client and applies it to the sending player. A signature
 * whose hasSignature is false is dropped. Otherwise the handler stores and syncs the
 * GUILD_SIGNATURE attachment, adds the intro dialogue id to SEEN_DIALOGUES, and, for server
 * players, calls GuildMemberService.ensureRegistered.
 */
package com.elnovan.network;

import com.elnovan.data.GuildMemberService;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.registry.GuildAttachments;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SaveGuildSignaturePayload(GuildSignatureData signature) implements CustomPacketPayload {
    public static final Type<SaveGuildSignaturePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "save_guild_signature"));
    /**
     * Dialogue id added to SEEN_DIALOGUES whenever a signature is saved.
     */
    private static final ResourceLocation INTRO_DIALOGUE =
            ResourceLocation.fromNamespaceAndPath("elnovan", "yuuki_intro");
    public static final StreamCodec<ByteBuf, SaveGuildSignaturePayload> STREAM_CODEC =
            GuildSignatureData.STREAM_CODEC.map(SaveGuildSignaturePayload::new, SaveGuildSignaturePayload::signature);

    @Override
    public Type<SaveGuildSignaturePayload> type() {
        return TYPE;
    }

    public static void handle(SaveGuildSignaturePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            GuildSignatureData signature = payload.signature();
            // Returning here leaves every attachment unchanged.
            if (!signature.hasSignature()) return;

            Player player = context.player();
            player.setData(GuildAttachments.GUILD_SIGNATURE, signature);
            // setData changes the value where it runs, and syncData pushes the new signature out
            // to the synced copy.
            player.syncData(GuildAttachments.GUILD_SIGNATURE);
            // The stored set is copied into a new HashSet before adding, so this code never
            // changes it in place; it is written back only when the id was new, which skips a
            // redundant setData on repeat saves.
            Set<ResourceLocation> seen = new HashSet<>(player.getData(GuildAttachments.SEEN_DIALOGUES));
            if (seen.add(INTRO_DIALOGUE)) {
                player.setData(GuildAttachments.SEEN_DIALOGUES, seen);
            }
            // Registration comes last, after the signature and seen set are stored, and only for a
            // ServerPlayer.
            if (player instanceof ServerPlayer serverPlayer) {
                GuildMemberService.ensureRegistered(serverPlayer);
            }
        });
    }
}
