/*
 * Registers the /tensuraguild command tree with Brigadier and implements each leaf as a static
 * handler that reads its arguments, changes per-player data attachments or server-wide guild
 * state, and reports back through sendSuccess. Player-facing handlers follow one pattern: read an
 * attachment, build an updated value, write it back, then sync it to the client or refresh
 * displayed names. Every branch except the guild display toggle requires permission level 2. The
 * dwarf task subcommands need a player source and pick their target by ray-casting up to 16 blocks
 * along that player's view.
 */
package com.elnovan.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.elnovan.GuildPlayerEvents;
import com.elnovan.compat.GuildCompatHooks;
import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildMemberService;
import com.elnovan.data.GuildReputationShopService;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTaskService;
import com.elnovan.data.GuildTitleData;
import com.elnovan.data.GuildTitleFormatter;
import com.elnovan.data.GuildWorldData;
import com.elnovan.network.GuildShopRefreshPayload;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.tensura.entity.human.DwarfEntity;

import java.util.Collection;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class GuildCommands {
    /**
     * Dialogue id that dialogue reset removes from each target's seen set; it is the only id that
     * command touches.
     */
    public static final ResourceLocation YUUKI_INTRO = ResourceLocation.fromNamespaceAndPath("elnovan", "yuuki_intro");
    /**
     * Each exception type carries a translatable message; create() builds a fresh
     * CommandSyntaxException, which Brigadier turns into an error line for the command source.
     */
    private static final SimpleCommandExceptionType UNKNOWN_TASK = new SimpleCommandExceptionType(Component.translatable("command.elnovan.task.unknown"));
    private static final SimpleCommandExceptionType UNKNOWN_DWARF_TASK = new SimpleCommandExceptionType(Component.translatable("command.elnovan.dwarf_task.unknown"));
    /**
     * Thrown by both dwarf task handlers when the ray-pick in getLookedAtDwarf returns empty.
     */
    private static final SimpleCommandExceptionType NO_DWARF_TARGET = new SimpleCommandExceptionType(Component.translatable("command.elnovan.dwarf_task.no_target"));
    /**
     * Reach in blocks for the block pick, the entity segment and the search box; squared it gives
     * 256, the distance limit when no block is in the way.
     */
    private static final double DWARF_TASK_COMMAND_RANGE = 16.0D;

    /**
     * Must be subscribed to RegisterCommandsEvent so the tree exists on the dispatcher. Each
     * requires() gate applies to its whole branch. IntegerArgumentType.integer(1) rejects amounts
     * below 1 at parse time, so handlers never see zero or negative values. The display toggle has
     * no gate, but its handler calls getPlayerOrException, so a console source fails there. The
     * task debug add branch executes with or without an amount; the shorter form passes 1.
     */
    public static void onRegister(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.literal("tensuraguild")
                .then(Commands.literal("guild")
                        .then(Commands.literal("display")
                                .then(Commands.literal("enable")
                                        .executes(context -> setGuildPrefixDisplay(context, true)))
                                .then(Commands.literal("disable")
                                        .executes(context -> setGuildPrefixDisplay(context, false))))
                        .then(Commands.literal("title")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.literal("set")
                                        .then(Commands.argument("target", EntityArgument.player())
                                                .then(Commands.argument("title", StringArgumentType.greedyString())
                                                        .executes(GuildCommands::setGuildTitle)))))
                        .then(Commands.literal("experience")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(GuildCommands::addGuildExperience)))))
                        .then(Commands.literal("reputation_coin")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.literal("add")
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(GuildCommands::addReputationCoins)))))
                        .then(Commands.literal("shop")
                                .requires(source -> source.hasPermission(2))
                                .then(Commands.literal("refresh")
                                        .executes(GuildCommands::refreshReputationShop))))
                .then(Commands.literal("dialogue")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("reset")
                                .then(Commands.argument("targets", EntityArgument.players())
                                        .executes(GuildCommands::resetDialogue))))
                .then(Commands.literal("task")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("add")
                                .then(Commands.argument("task_id", ResourceLocationArgument.id())
                                        .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                GuildTaskDefinitions.availableTaskIds(), builder))
                                        .executes(GuildCommands::addTask)))
                        .then(Commands.literal("refresh")
                                .executes(GuildCommands::refreshTasks))
                        .then(Commands.literal("debug")
                                .then(Commands.literal("add")
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(context -> addDebugTaskPaper(context, 1))
                                                .then(Commands.argument("amount", IntegerArgumentType.integer(1))
                                                        .executes(context -> addDebugTaskPaper(context, IntegerArgumentType.getInteger(context, "amount"))))))
                                .then(Commands.literal("clear")
                                        .then(Commands.argument("targets", EntityArgument.players())
                                                .executes(GuildCommands::clearDebugTaskPapers)))))
                .then(Commands.literal("dwarf")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("task")
                                .then(Commands.literal("set")
                                        .then(Commands.argument("task_id", ResourceLocationArgument.id())
                                                .suggests((context, builder) -> SharedSuggestionProvider.suggestResource(
                                                        DwarfTaskService.availableDwarfTaskIds(), builder))
                                                .executes(GuildCommands::setDwarfTask)))
                                .then(Commands.literal("clear")
                                        .executes(GuildCommands::clearDwarfTask)))));
    }

    /**
     * Changes only the calling player's own prefix flag; the boolean comes from which literal,
     * enable or disable, matched.
     */
    private static int setGuildPrefixDisplay(CommandContext<CommandSourceStack> context, boolean visible)
            throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        GuildMemberData updated = player.getData(GuildAttachments.GUILD_MEMBER)
                .withGuildPrefixVisible(visible);
        // The member data is saved before refreshNames runs, so any name rebuilt from that data
        // already sees the new flag.
        GuildMemberService.setMemberData(player, updated);
        GuildPlayerEvents.refreshNames(player);
        // The false argument keeps this feedback to the caller only, instead of broadcasting it to
        // other operators as the admin commands do.
        context.getSource().sendSuccess(() -> Component.translatable(visible
                ? "command.elnovan.guild.display.enabled"
                : "command.elnovan.guild.display.disabled"), false);
        return 1;
    }

    /**
     * Adds the same amount to every selected player's guild level data and returns how many
     * players were affected.
     */
    private static int addGuildExperience(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        int amount = IntegerArgumentType.getInteger(context, "amount");

        for (ServerPlayer player : targets) {
            GuildLevelData levelData = player.getData(GuildAttachments.GUILD_LEVEL);
            player.setData(GuildAttachments.GUILD_LEVEL, levelData.addExperience(amount));
            // After the level attachment is synced, the task service resyncs the player's tasks
            // and the compat hook is notified, so anything that depends on guild experience sees
            // the new total.
            player.syncData(GuildAttachments.GUILD_LEVEL);
            GuildTaskService.syncToPlayer(player);
            GuildCompatHooks.onAdventureExperienceChanged(player);
        }

        // Copied into a local so the feedback lambda can capture it; it is also the command
        // result, so a selector matching three players returns 3.
        int count = targets.size();
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.guild.experience.add",
                count, amount), true);
        return count;
    }

    /**
     * All coin handling, including any client update, is left to
     * GuildReputationShopService.addCoins; this handler only loops over targets and reports.
     */
    private static int addReputationCoins(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        int amount = IntegerArgumentType.getInteger(context, "amount");

        for (ServerPlayer player : targets) {
            GuildReputationShopService.addCoins(player, amount);
        }

        int count = targets.size();
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.guild.reputation_coin.add",
                count, amount), true);
        return count;
    }

    /**
     * The world data performs the refresh and returns a nonce, which is shown in the feedback. One
     * payload instance is then sent to every online player so open clients know the shop changed.
     * Players who are offline get no packet.
     */
    private static int refreshReputationShop(CommandContext<CommandSourceStack> context) {
        long refreshNonce = GuildWorldData.get(context.getSource().getServer()).refreshReputationShop();
        GuildShopRefreshPayload payload = new GuildShopRefreshPayload();
        for (ServerPlayer player : context.getSource().getServer().getPlayerList().getPlayers()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.guild.shop.refresh",
                refreshNonce), true);
        return 1;
    }

    /**
     * Sets one player's title after normalizing it. When normalizeTitle yields an empty Optional,
     * the empty string is stored instead. The feedback formats the stored title with
     * GuildTitleFormatter.
     */
    private static int setGuildTitle(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "target");
        String title = GuildTitleData.normalizeTitle(StringArgumentType.getString(context, "title")).orElse("");
        GuildMemberData updated = target.getData(GuildAttachments.GUILD_MEMBER).withTitle(title);
        GuildMemberService.setMemberData(target, updated);
        GuildPlayerEvents.refreshNames(target);

        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.guild.title.set",
                target.getName(), GuildTitleFormatter.format(title)), true);
        return 1;
    }

    /**
     * Makes the intro dialogue playable again for each target by removing its id from the seen
     * set.
     */
    private static int resetDialogue(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        for (ServerPlayer player : targets) {
            // The attachment's set is copied into a HashSet, so the removal never changes the
            // stored collection in place, and setData receives a new instance.
            Set<ResourceLocation> seen = new HashSet<>(player.getData(GuildAttachments.SEEN_DIALOGUES));
            // Data is written only when the id was present. Players who never saw the intro are
            // left untouched but still count toward the returned total.
            if (seen.remove(YUUKI_INTRO)) {
                player.setData(GuildAttachments.SEEN_DIALOGUES, seen);
            }
        }

        int count = targets.size();
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.dialogue.reset", count), true);
        return count;
    }

    /**
     * The amount is either 1 or the parsed argument, chosen by which executes branch matched. Each
     * player's board value is replaced and synced to that player's client.
     */
    private static int addDebugTaskPaper(CommandContext<CommandSourceStack> context, int amount)
            throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        for (ServerPlayer player : targets) {
            GuildTaskBoardData updated = player.getData(GuildAttachments.GUILD_TASK_BOARD).addDebugTasks(amount);
            player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
            player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        }

        int count = targets.size();
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.task.debug.add", count, amount), true);
        return count;
    }

    /**
     * Same replace-and-sync cycle as addDebugTaskPaper, using clearDebugTasks to build the new
     * board.
     */
    private static int clearDebugTaskPapers(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        Collection<ServerPlayer> targets = EntityArgument.getPlayers(context, "targets");
        for (ServerPlayer player : targets) {
            GuildTaskBoardData updated = player.getData(GuildAttachments.GUILD_TASK_BOARD).clearDebugTasks();
            player.setData(GuildAttachments.GUILD_TASK_BOARD, updated);
            player.syncData(GuildAttachments.GUILD_TASK_BOARD);
        }

        int count = targets.size();
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.task.debug.clear", count), true);
        return count;
    }

    /**
     * ResourceLocationArgument accepts any well-formed id, and suggestions do not restrict input,
     * so the id is checked against GuildTaskDefinitions before anything is changed.
     */
    private static int addTask(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation taskId = ResourceLocationArgument.getId(context, "task_id");
        if (!GuildTaskDefinitions.contains(taskId)) {
            throw UNKNOWN_TASK.create();
        }

        // Success feedback is sent whether or not the task was added. The result is 1 when the
        // service reports a change and 0 otherwise, so callers such as command blocks can tell the
        // two cases apart.
        boolean changed = GuildTaskService.addTask(context.getSource().getServer(), taskId);
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.task.add", taskId.toString()), true);
        return changed ? 1 : 0;
    }

    /**
     * Returns the count reported by GuildTaskService.refreshTasks, which is also shown in the
     * feedback message.
     */
    private static int refreshTasks(CommandContext<CommandSourceStack> context) {
        int count = GuildTaskService.refreshTasks(context.getSource().getServer());
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.task.refresh", count), true);
        return count;
    }

    /**
     * The task id is validated before the source is required to be a player, so an unknown id
     * fails with the unknown-task error even from the console.
     */
    private static int setDwarfTask(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ResourceLocation taskId = ResourceLocationArgument.getId(context, "task_id");
        if (!DwarfTaskService.isKnownDwarfTask(taskId)) {
            throw UNKNOWN_DWARF_TASK.create();
        }

        ServerPlayer player = context.getSource().getPlayerOrException();
        // orElseThrow takes the create method as a supplier, so an exception is built only when no
        // dwarf is targeted.
        DwarfEntity dwarf = getLookedAtDwarf(player).orElseThrow(NO_DWARF_TARGET::create);
        DwarfTaskService.assignTaskOffer(dwarf, taskId);
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.dwarf_task.set",
                dwarf.getName(), taskId.toString()), true);
        return 1;
    }

    /**
     * Removes the task offer from whichever dwarf the player is looking at; it fails with
     * NO_DWARF_TARGET when the ray finds none.
     */
    private static int clearDwarfTask(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        DwarfEntity dwarf = getLookedAtDwarf(player).orElseThrow(NO_DWARF_TARGET::create);
        DwarfTaskService.clearTaskOffer(dwarf);
        context.getSource().sendSuccess(() -> Component.translatable("command.elnovan.dwarf_task.clear", dwarf.getName()), true);
        return 1;
    }

    // Ray-picks the dwarf in the player's line of sight, stopping at the first block hit.
    private static Optional<DwarfEntity> getLookedAtDwarf(ServerPlayer player) {
        // Eye position and view vector at partial tick 1.0 define a segment 16 blocks long that
        // the entity search follows.
        Vec3 start = player.getEyePosition();
        Vec3 view = player.getViewVector(1.0F);
        Vec3 end = start.add(view.scale(DWARF_TASK_COMMAND_RANGE));
        // The block pick ignores fluids. When it hits a block, the entity search is capped at the
        // squared distance to that block, so a dwarf behind a wall is not chosen. For example, a
        // wall 5 blocks away limits maxDistanceSqr to 25.
        HitResult blockHit = player.pick(DWARF_TASK_COMMAND_RANGE, 1.0F, false);
        double maxDistanceSqr = blockHit.getType() == HitResult.Type.MISS
                ? DWARF_TASK_COMMAND_RANGE * DWARF_TASK_COMMAND_RANGE
                : blockHit.getLocation().distanceToSqr(start);
        // The player's box is swept 16 blocks along the view and grown by 1, so that every entity
        // whose hitbox the segment could cross falls inside the search area.
        AABB area = player.getBoundingBox().expandTowards(view.scale(DWARF_TASK_COMMAND_RANGE)).inflate(1.0D);

        // Returns the entity nearest to start whose hitbox the segment crosses within
        // maxDistanceSqr, or null when there is none. The filter lets the ray pass through
        // anything that is not a pickable, non-spectator dwarf.
        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, start, end, area,
                entity -> entity instanceof DwarfEntity && !entity.isSpectator() && entity.isPickable(),
                maxDistanceSqr);
        Entity entity = hit == null ? null : hit.getEntity();
        // The pattern match also covers a null result, so a miss becomes an empty Optional.
        return entity instanceof DwarfEntity dwarf ? Optional.of(dwarf) : Optional.empty();
    }
}
