/*
 * Implements a commission item whose state lives entirely in the stack's custom data tags.
 * Server-side, stale tasks are expired before any check. Using the item asks the client to open
 * the task content screen, but only for a task the holder has accepted. A dropped copy removes
 * itself once its online owner no longer holds the task or the stack is marked invalid. The
 * tooltip reads the same tags, falling back to the task definition and config.
 */
package com.elnovan.item;

import com.elnovan.config.GuildConfig;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTaskService;
import com.elnovan.data.GuildTaskTime;
import com.elnovan.network.OpenGuildTaskContentPayload;
import com.elnovan.registry.GuildAttachments;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.NotNull;

public class GuildTaskItem extends Item {
	public GuildTaskItem(Properties properties) {
		super(properties);
	}

	@Override
	public @NotNull InteractionResultHolder<ItemStack> use(@NotNull Level level, @NotNull Player player,
			@NotNull InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (isInvalid(stack)) {
			return InteractionResultHolder.pass(stack);
		}
		// Expiring first means a task that has run out no longer counts as accepted below; the
		// client skips this and reads its own attachment copy.
		if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
			GuildTaskService.expireTasks(serverPlayer);
		}

		GuildTaskBoardData data = player.getData(GuildAttachments.GUILD_TASK_BOARD);
		if (!data.hasActiveTask()) {
			return InteractionResultHolder.pass(stack);
		}

		// A missing or unparseable TaskId passes, as does a task this player has not accepted, so
		// such a note does nothing for them.
		Optional<ResourceLocation> taskId = getTaskId(stack);
		if (taskId.isEmpty() || !data.hasAcceptedTask(taskId.get())) {
			return InteractionResultHolder.pass(stack);
		}

		if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
			PacketDistributor.sendToPlayer(serverPlayer, new OpenGuildTaskContentPayload(taskId.get()));
		}
		// Reports success on both sides, while the payload is only ever sent from the server.
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	@Override
	public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity) {
		if (entity.level().isClientSide()) {
			return false;
		}
		Optional<ResourceLocation> taskId = getTaskId(stack);
		Optional<UUID> owner = getOwner(stack);
		if (taskId.isEmpty() || owner.isEmpty()) {
			return false;
		}
		MinecraftServer server = entity.level().getServer();
		if (server == null) {
			return false;
		}
		// An offline owner leaves the drop untouched, since accepted-task state is only read from
		// a loaded player.
		ServerPlayer player = server.getPlayerList().getPlayer(owner.get());
		if (player == null) {
			return false;
		}
		GuildTaskService.expireTasks(player);
		GuildTaskBoardData data = player.getData(GuildAttachments.GUILD_TASK_BOARD);
		// The drop survives only if it is valid and its task is still accepted after expiry; an
		// invalid stack is discarded even when the task is accepted.
		if (!isInvalid(stack) && data.hasAcceptedTask(taskId.get())) {
			return false;
		}
		entity.discard();
		return true;
	}

	@Override
	public void appendHoverText(@NotNull ItemStack stack, @NotNull TooltipContext context,
			@NotNull List<Component> tooltip, @NotNull TooltipFlag flag) {
		getTaskId(stack).flatMap(GuildTaskDefinitions::get)
				.ifPresent(task -> tooltip.add(
						Component.translatable(task.titleKey()).withStyle(ChatFormatting.GRAY)));
		getPartyName(stack)
				.ifPresent(partyName -> tooltip.add(
						Component.translatable("screen.elnovan.task.party", partyName)
								.withStyle(ChatFormatting.GRAY)));
		// An invalid note still shows title and party, but hides coordinates and remaining time.
		if (isInvalid(stack)) {
			tooltip.add(Component.translatable("item.elnovan.guild_task.invalid")
					.withStyle(ChatFormatting.RED));
			return;
		}
		getTargetCoordinates(stack)
				.ifPresent(value -> tooltip.add(value.copy().withStyle(ChatFormatting.GRAY)));
		getRemainingTime(stack, context)
				.ifPresent(value -> tooltip.add(
						Component.translatable("screen.elnovan.task.remaining_time", value)
								.withStyle(ChatFormatting.GRAY)));
	}

	/**
	 * getBoolean gives false for an absent tag, so a stack without custom data counts as valid.
	 */
	private boolean isInvalid(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		return tag.getBoolean("Invalid");
	}

	private Optional<ResourceLocation> getTaskId(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		if (!tag.contains("TaskId")) {
			return Optional.empty();
		}
		// tryParse gives null for a malformed id, which becomes empty instead of throwing.
		return Optional.ofNullable(ResourceLocation.tryParse(tag.getString("TaskId")));
	}

	private Optional<UUID> getOwner(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		if (!tag.contains("Owner")) {
			return Optional.empty();
		}
		return Optional.of(tag.getUUID("Owner"));
	}

	private Optional<String> getPartyName(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		if (!tag.contains("PartyName")) {
			return Optional.empty();
		}
		String partyName = tag.getString("PartyName");
		// A blank party name is treated the same as no name.
		return partyName.isBlank() ? Optional.empty() : Optional.of(partyName);
	}

	private Optional<String> getRemainingTime(ItemStack stack, TooltipContext context) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		Level level = context.level();
		int timeLimitTicks;
		// The stored limit comes first, then the definition's effective limit, then the config
		// value.
		if (tag.contains("TaskTimeLimitTicks")) {
			timeLimitTicks = tag.getInt("TaskTimeLimitTicks");
		} else {
			timeLimitTicks = getTaskId(stack).flatMap(GuildTaskDefinitions::get)
					.map(GuildTaskDefinitions.GuildTaskDefinition::effectiveTimeLimitTicks)
					.orElseGet(GuildConfig::commissionTimeLimitTicks);
		}
		// A limit of zero or less means no countdown line at all.
		if (timeLimitTicks <= 0) {
			return Optional.empty();
		}
		long currentGameTime = level == null ? 0L : level.getGameTime();
		// A missing TaskStartedAt makes the start equal the current time, so both values passed on
		// are the same; a missing level makes the current time 0.
		long startedAt = tag.contains("TaskStartedAt") ? tag.getLong("TaskStartedAt") : currentGameTime;
		long remainingTicks = GuildTaskTime.remainingTicks(currentGameTime, startedAt, timeLimitTicks);
		return Optional.of(GuildTaskTime.formatCommissionDayDurationText(remainingTicks));
	}

	private Optional<Component> getTargetCoordinates(ItemStack stack) {
		CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
		CompoundTag tag = customData.copyTag();
		if (!tag.contains("TargetX") || !tag.contains("TargetZ")) {
			return Optional.empty();
		}

		// Completion replaces the coordinates with a "reached" line for visit-structure tasks and
		// a "defeated" line for every other task, including one whose definition is not found.
		if (tag.getBoolean("TaskComplete")) {
			if (getTaskId(stack).flatMap(GuildTaskDefinitions::get)
					.map(GuildTaskDefinitions.GuildTaskDefinition::isVisitStructureTask)
					.orElse(false)) {
				return Optional.of(Component.translatable("screen.elnovan.task.target_reached"));
			}
			return Optional.of(Component.translatable("screen.elnovan.task.target_defeated"));
		}

		return Optional.of(Component.translatable("screen.elnovan.task.target_coordinates",
				tag.getInt("TargetX"), tag.getInt("TargetZ")));
	}
}
