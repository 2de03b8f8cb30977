/*
 * Lets a player choose or clear the guild title shown for them. The client sends a string capped
 * at GuildTitleData.MAX_TITLE_LENGTH, and disable() builds the request with an empty title. On the
 * server, the handler normalizes the text and clears the title when normalization gives nothing.
 * Otherwise it applies the title only if GUILD_TITLES contains it or it equals the current one.
 * Both paths then call GuildPlayerEvents.refreshNames.
 */
package com.elnovan.network;

import com.elnovan.GuildPlayerEvents;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildMemberService;
import com.elnovan.data.GuildTitleData;
import com.elnovan.registry.GuildAttachments;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SetGuildTitlePayload(String title) implements CustomPacketPayload {
    public static final Type<SetGuildTitlePayload> TYPE =
            new Type<>(ResourceLocation.fromNamespaceAndPath("elnovan", "set_guild_title"));
    public static final StreamCodec<ByteBuf, SetGuildTitlePayload> STREAM_CODEC = new StreamCodec<>() {
        public SetGuildTitlePayload decode(ByteBuf buffer) {
            return new SetGuildTitlePayload(new FriendlyByteBuf(buffer).readUtf(GuildTitleData.MAX_TITLE_LENGTH));
        }

        public void encode(ByteBuf buffer, SetGuildTitlePayload value) {
            // A null title is sent as the empty string, the same wire form that disable()
            // produces.
            new FriendlyByteBuf(buffer).writeUtf(value.title == null ? "" : value.title, GuildTitleData.MAX_TITLE_LENGTH);
        }
    };

    /**
     * Builds the clearing request: the handler runs the empty title through normalizeTitle and
     * clears the stored title if that returns empty.
     */
    public static SetGuildTitlePayload disable() {
        return new SetGuildTitlePayload("");
    }

    @Override
    public Type<SetGuildTitlePayload> type() {
        return TYPE;
    }

    public static void handle(SetGuildTitlePayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player sender = context.player();
            if (!(sender instanceof ServerPlayer player)) return;
            GuildMemberData memberData = player.getData(GuildAttachments.GUILD_MEMBER);
            // An empty Optional means nothing was selected, so the title is cleared.
            Optional<String> selected = GuildTitleData.normalizeTitle(payload.title);
            if (selected.isEmpty()) {
                // Clearing needs no ownership check; withTitle(null) stores no title, and names
                // are refreshed so the change shows.
                GuildMemberService.setMemberData(player, memberData.withTitle(null));
                GuildPlayerEvents.refreshNames(player);
                return;
            }
            // The check below takes either condition; for example, if the current title is X and X
            // is no longer in GUILD_TITLES, sending X again still passes, while any other unowned
            // title returns with no change and no name refresh.
            GuildTitleData titleData = player.getData(GuildAttachments.GUILD_TITLES);
            String title = selected.get();
            // Only titles the player owns or already wears may be selected.
            if (!titleData.contains(title) && memberData.title().filter(title::equals).isEmpty()) return;
            // This runs only when a check above passed; it follows the same
            // setMemberData-then-refreshNames order as the clearing path, so displayed names
            // follow the stored title.
            GuildMemberService.setMemberData(player, memberData.withTitle(title));
            GuildPlayerEvents.refreshNames(player);
        });
    }
}
