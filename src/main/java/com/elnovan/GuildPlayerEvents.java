/*
 * Builds player chat and tab-list names from guild membership data, and pushes guild state to
 * players when they log in. Both name events take a base name, then wrap it with an optional
 * sky-blue guild prefix in front and an optional bracketed title after it. The base name is the
 * Tensura existence name when that game rule is on; otherwise it is the name the event supplied.
 * refreshNames makes the game fire those events again after guild data changes elsewhere.
 */
package com.elnovan;

import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildMemberPublicData;
import com.elnovan.data.GuildMemberService;
import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskService;
import com.elnovan.data.GuildTitleFormatter;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.world.TensuraGameRules;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class GuildPlayerEvents {
    private static final TextColor GUILD_PREFIX_COLOR = TextColor.fromRgb(0x87CEEB);

    private GuildPlayerEvents() {
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        GuildSignatureData signature = player.getData(GuildAttachments.GUILD_SIGNATURE);
        // Only players who have signed are registered as members; the title check and the syncs
        // below run for everyone.
        if (signature.hasSignature()) {
            GuildMemberService.ensureRegistered(player);
        }
        // Runs before the title sync so the synced title data reflects this check.
        GuildMemberService.ensureCurrentTitleAvailable(player);
        GuildMemberService.syncTitleData(player);
        GuildTaskService.syncToPlayer(player);
        DwarfTaskService.syncToPlayer(player);
        GuildPartyService.syncToPlayer(player);
    }

    public static void onPlayerNameFormat(PlayerEvent.NameFormat event) {
        if (!(event.getEntity() instanceof Player player)) return;

        GuildMemberData memberData = player.getData(GuildAttachments.GUILD_MEMBER);
        // The event's default name is replaced by the Tensura name when one applies, then
        // decorated.
        event.setDisplayname(buildDisplayName(player, memberData, getTensuraAwareBaseName(player, event.getDisplayname())));
    }

    public static void onPlayerTabListNameFormat(PlayerEvent.TabListNameFormat event) {
        if (!(event.getEntity() instanceof Player player)) return;

        GuildMemberData memberData = player.getData(GuildAttachments.GUILD_MEMBER);
        // A null tab-list name means no other handler set one, so the code falls back to the
        // Tensura name or the plain name; a name already set is decorated as it is.
        Component baseName = event.getDisplayName() == null ? getTensuraAwareBaseName(player, player.getName()) : event.getDisplayName();
        event.setDisplayName(buildDisplayName(player, memberData, baseName));
    }

    public static void refreshNames(ServerPlayer player) {
        player.refreshDisplayName();
        player.refreshTabListName();
    }

    public static boolean hasTensuraDisplayName(Player player) {
        return getTensuraDisplayName(player) != null;
    }

    public static boolean hasNameDecoration(GuildMemberData memberData) {
        // Converts with the one-argument form, which does not consult the prefix game rule.
        return hasNameDecoration(GuildMemberPublicData.from(memberData));
    }

    public static boolean hasNameDecoration(GuildMemberPublicData memberData) {
        // A name counts as decorated when either the prefix is visible or a title is present.
        return memberData.guildPrefixVisible() || memberData.title().isPresent();
    }

    public static Component getTensuraAwareBaseName(Player player, Component fallbackName) {
        String tensuraName = getTensuraDisplayName(player);
        if (tensuraName == null) return fallbackName;

        // Keeps the style (color, formatting) of the fallback name but swaps in the Tensura text.
        return Component.literal(tensuraName).withStyle(fallbackName.getStyle());
    }

    public static Component buildDisplayName(Player player, GuildMemberData memberData, Component baseName) {
        // Prefix visibility is decided here from the game rule via shouldShowGuildPrefix.
        return buildDisplayName(player, GuildMemberPublicData.from(memberData, shouldShowGuildPrefix(player)), baseName);
    }

    public static Component buildDisplayName(Player player, GuildMemberPublicData memberData, Component baseName) {
        // With a visible prefix, base name "Steve" and a title, this yields "[<guild
        // name>]Steve[<title>]". There are no spaces, only the prefix brackets are colored, and
        // the title brackets are unstyled.
        MutableComponent displayName = Component.empty();
        if (memberData.guildPrefixVisible()) {
            displayName.append(Component.literal("[").withStyle(style -> style.withColor(GUILD_PREFIX_COLOR)))
                    .append(Component.translatable("screen.elnovan.guild.free_guild").withStyle(style -> style.withColor(GUILD_PREFIX_COLOR)))
                    .append(Component.literal("]").withStyle(style -> style.withColor(GUILD_PREFIX_COLOR)));
        }
        // Copied so that appending to the result never alters the caller's component.
        displayName.append(baseName.copy());

        memberData.title().ifPresent(title -> displayName.append(Component.literal("["))
                .append(GuildTitleFormatter.format(title))
                .append(Component.literal("]")));
        return displayName;
    }

    public static boolean shouldShowGuildPrefix(Player player) {
        // Any player that is not a ServerPlayer gets true, so only the server consults the game
        // rule.
        return !(player instanceof ServerPlayer serverPlayer) || GuildGameRules.showGuildPrefix(serverPlayer);
    }

    private static String getTensuraDisplayName(Player player) {
        // A null return means no Tensura name; callers then keep their own fallback name.
        if (!player.level().getGameRules().getBoolean(TensuraGameRules.TENSURA_DISPLAY_NAME)) return null;

        return TensuraStorages.getExistenceFrom(player).getName();
    }
}
