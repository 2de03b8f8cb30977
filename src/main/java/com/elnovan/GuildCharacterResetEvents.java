/*
 * Wipes a player's guild progress on the server when they finish using the Tensura character reset
 * scroll. The use-stop handler matches the item by registry id. It then checks that the scroll was
 * held long enough and that the player is not a spectator, not in the spiritual world, and not in
 * a biome tagged unsafe for spawn. Only then does the reset run. The reset calls the party
 * service, returns the player's solo commissions to the world pool, and overwrites each guild
 * attachment with its empty or default value. It then syncs those attachments, refreshes the shown
 * names and revokes the guild advancements.
 */
package com.elnovan;

import com.elnovan.data.DwarfTaskData;
import com.elnovan.data.DwarfTaskProgressData;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildMemberPublicData;
import com.elnovan.data.GuildMemberService;
import com.elnovan.data.GuildPartyService;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTitleData;
import com.elnovan.data.GuildWorldData;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.tensura.ability.SkillUtils;
import io.github.manasmods.tensura.data.TensuraBiomeTags;

import java.util.HashMap;
import java.util.HashSet;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;

public final class GuildCharacterResetEvents {
    /**
     * Compared against the registry key of the used item, so the match is by id and not by item
     * instance.
     */
    private static final ResourceLocation CHARACTER_RESET_SCROLL = ResourceLocation.fromNamespaceAndPath("tensura", "character_reset_scroll");

    private GuildCharacterResetEvents() {
    }

    public static void onUseItemStop(LivingEntityUseItemEvent.Stop event) {
        // Non-players and client-side calls return here, so the reset only runs on the logical
        // server.
        if (!(event.getEntity() instanceof ServerPlayer player) || player.level().isClientSide()) return;

        ItemStack stack = event.getItem();
        if (!CHARACTER_RESET_SCROLL.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()))) return;

        // Full use duration minus the remaining duration gives the ticks actually spent using the
        // item. With 32 and 20 remaining, this is 12 ticks, which passes the 10-tick minimum;
        // stopping with 25 remaining gives 7, and nothing is reset.
        int useTicks = stack.getUseDuration(player) - event.getDuration();
        if (useTicks >= 10 && !player.isSpectator()
                && !SkillUtils.inSpiritualWorld(player.level().dimension())
                && !player.level().getBiome(player.blockPosition()).is(TensuraBiomeTags.IS_UNSAFE_FOR_SPAWN)) {
            resetGuildProgress(player);
        }
    }

    private static void resetGuildProgress(ServerPlayer player) {
        // Runs before the task board is touched, while the player's old tasks and party links are
        // still in place.
        GuildPartyService.resetPlayer(player);
        // The player's own commissions go back to the world pool before the board is wiped.
        player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks().stream()
                .filter(task -> task.partyLeaderId().isEmpty())
                .forEach(task -> GuildWorldData.get(player.server).releaseTask(task.taskId()));
        // A new empty set and map are created on each reset rather than sharing one instance
        // between players.
        player.setData(GuildAttachments.SEEN_DIALOGUES, new HashSet<>());
        player.setData(GuildAttachments.GUILD_SIGNATURE, GuildSignatureData.EMPTY);
        player.setData(GuildAttachments.GUILD_LEVEL, GuildLevelData.DEFAULT);
        player.setData(GuildAttachments.GUILD_MEMBER, GuildMemberData.EMPTY);
        player.setData(GuildAttachments.GUILD_MEMBER_PUBLIC, GuildMemberPublicData.EMPTY);
        player.setData(GuildAttachments.GUILD_TITLES, GuildTitleData.EMPTY);
        player.setData(GuildAttachments.REPUTATION_COINS, 0);
        player.setData(GuildAttachments.REPUTATION_SHOP_PURCHASES, new HashMap<>());
        player.setData(GuildAttachments.GUILD_TASK_BOARD, GuildTaskBoardData.EMPTY);
        player.setData(GuildAttachments.DWARF_TASK, DwarfTaskData.EMPTY);
        player.setData(GuildAttachments.DWARF_TASK_PROGRESS, DwarfTaskProgressData.EMPTY);

        // Each reset attachment that is synced pushes its default value to the client so
        // client-side screens stop showing the old state.
        player.syncData(GuildAttachments.SEEN_DIALOGUES);
        player.syncData(GuildAttachments.GUILD_SIGNATURE);
        player.syncData(GuildAttachments.GUILD_LEVEL);
        player.syncData(GuildAttachments.GUILD_MEMBER);
        player.syncData(GuildAttachments.GUILD_MEMBER_PUBLIC);
        player.syncData(GuildAttachments.GUILD_TITLES);
        player.syncData(GuildAttachments.REPUTATION_COINS);
        player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        player.syncData(GuildAttachments.DWARF_TASK);
        player.syncData(GuildAttachments.DWARF_TASK_PROGRESS);
        // The empty member data is passed explicitly so the public copy seen by others is built
        // from the cleared state.
        GuildMemberService.syncPublicData(player, GuildMemberData.EMPTY);
        // Runs after the attachments are cleared so the name events rebuild the names without a
        // prefix or title.
        GuildPlayerEvents.refreshNames(player);

        revokeGuildAdvancements(player);
    }

    /**
     * Revokes each completed criterion of every advancement in the elnovan namespace, so
     * they can be earned again.
     */
    private static void revokeGuildAdvancements(ServerPlayer player) {
        PlayerAdvancements playerAdvancements = player.getAdvancements();
        for (AdvancementHolder advancement : player.server.getAdvancements().getAllAdvancements()) {
            // Only advancements in the elnovan namespace are revoked; advancements from other
            // namespaces are untouched.
            if (!"elnovan".equals(advancement.id().getNamespace())) continue;

            // Returns the player's progress for this advancement; its completed criteria are then
            // revoked one by one.
            AdvancementProgress progress = playerAdvancements.getOrStartProgress(advancement);
            for (String criterion : progress.getCompletedCriteria()) {
                playerAdvancements.revoke(advancement, criterion);
            }
        }
    }
}
