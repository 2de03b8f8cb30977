/*
 * Holds the state of one task offer as an immutable record, in one of three modes that the compact
 * constructor enforces. The modes are a task currently offered (with an optional amount and
 * reserving player), a task on cooldown with a time before which no new roll may happen, or
 * nothing. Factories build the offered and cooldown modes. rollFailed pushes a cooldown's next
 * roll one game day later, and offerAgain turns a cooldown back into an offer of the same task.
 * CODEC stores the fields by name, and STREAM_CODEC sends that same structure as an NBT compound.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record DwarfTaskOfferData(Optional<ResourceLocation> taskId, Optional<ResourceLocation> cooldownTaskId, long cooldownUntil,
        long nextRollAt, int amount, Optional<UUID> reservedBy) {
    public static final int GAME_DAY_TICKS = 24000;
    /**
     * 72000 ticks, which is three 24000-tick game days.
     */
    public static final int TASK_COOLDOWN_TICKS = GAME_DAY_TICKS * 3;
    public static final double DAILY_REOFFER_CHANCE = 0.10D;

    /**
     * Each -1 marks an unset time or amount; the constructor produces these same values for any
     * state that has neither id.
     */
    public static final DwarfTaskOfferData EMPTY = new DwarfTaskOfferData(
            Optional.empty(), Optional.empty(), -1L, -1L, -1, Optional.empty());

    /**
     * Missing keys read as empty ids or -1, so a partial or empty compound still decodes; the
     * reserving player is stored as a UUID string.
     */
    public static final Codec<DwarfTaskOfferData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.optionalFieldOf("task_id").forGetter(DwarfTaskOfferData::taskId),
            ResourceLocation.CODEC.optionalFieldOf("cooldown_task_id").forGetter(DwarfTaskOfferData::cooldownTaskId),
            Codec.LONG.optionalFieldOf("cooldown_until", -1L).forGetter(DwarfTaskOfferData::cooldownUntil),
            Codec.LONG.optionalFieldOf("next_roll_at", -1L).forGetter(DwarfTaskOfferData::nextRollAt),
            Codec.INT.optionalFieldOf("amount", -1).forGetter(DwarfTaskOfferData::amount),
            Codec.STRING.xmap(UUID::fromString, UUID::toString).optionalFieldOf("reserved_by").forGetter(DwarfTaskOfferData::reservedBy)
    ).apply(instance, DwarfTaskOfferData::new));

    public static final StreamCodec<ByteBuf, DwarfTaskOfferData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DwarfTaskOfferData decode(ByteBuf buffer) {
            CompoundTag tag = new FriendlyByteBuf(buffer).readNbt();
            // A null tag from the buffer decodes as EMPTY instead of failing.
            if (tag == null) {
                return EMPTY;
            }

            // A parse error also yields EMPTY, so a bad payload clears the offer rather than
            // throwing.
            return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
        }

        @Override
        public void encode(ByteBuf buffer, DwarfTaskOfferData value) {
            // If encoding fails, an empty compound is sent, and the decoder reads it back as
            // EMPTY.
            CompoundTag tag = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, value).result().orElseGet(CompoundTag::new);
            new FriendlyByteBuf(buffer).writeNbt(tag);
        }
    };

    public DwarfTaskOfferData {
        // Null optionals are replaced with empty ones before the mode is chosen, so the checks
        // below never see null.
        taskId = taskId == null ? Optional.empty() : taskId;
        cooldownTaskId = cooldownTaskId == null ? Optional.empty() : cooldownTaskId;
        reservedBy = reservedBy == null ? Optional.empty() : reservedBy;

        // Offered mode clears all cooldown data, and an amount of 0 or below becomes -1, meaning
        // none.
        if (taskId.isPresent()) {
            cooldownTaskId = Optional.empty();
            cooldownUntil = -1L;
            nextRollAt = -1L;
            amount = amount > 0 ? amount : -1;
            reservedBy = reservedBy.filter(uuid -> uuid != null);
        } else if (cooldownTaskId.isPresent()) {
            // Cooldown mode keeps no reservation or amount, and the next roll is never before the
            // cooldown ends: with cooldownUntil 100, a nextRollAt of -1 or of 50 both become 100.
            cooldownUntil = Math.max(0L, cooldownUntil);
            nextRollAt = nextRollAt < 0L ? cooldownUntil : Math.max(cooldownUntil, nextRollAt);
            amount = -1;
            reservedBy = Optional.empty();
        } else {
            // With neither id, every other field is reset, so a reservation without a task is
            // dropped.
            cooldownUntil = -1L;
            nextRollAt = -1L;
            amount = -1;
            reservedBy = Optional.empty();
        }
    }

    public static DwarfTaskOfferData assigned(ResourceLocation taskId) {
        return assigned(taskId, -1);
    }

    public static DwarfTaskOfferData assigned(ResourceLocation taskId, int amount) {
        return new DwarfTaskOfferData(Optional.of(taskId), Optional.empty(), -1L, -1L, amount, Optional.empty());
    }

    public static DwarfTaskOfferData assigned(ResourceLocation taskId, int amount, UUID reservedBy) {
        return new DwarfTaskOfferData(Optional.of(taskId), Optional.empty(), -1L, -1L, amount, Optional.ofNullable(reservedBy));
    }

    public static DwarfTaskOfferData reserved(ResourceLocation taskId, int amount, UUID reservedBy) {
        return assigned(taskId, amount, reservedBy);
    }

    public static DwarfTaskOfferData cooldown(ResourceLocation taskId, long currentGameTime, long cooldownTicks) {
        // Negative inputs count as 0. At time 1000 with 72000 ticks, both cooldownUntil and
        // nextRollAt become 73000, so the first roll is allowed as soon as the cooldown ends.
        long readyAt = Math.max(0L, currentGameTime) + Math.max(0L, cooldownTicks);
        return new DwarfTaskOfferData(Optional.empty(), Optional.of(taskId), readyAt, readyAt, -1, Optional.empty());
    }

    public boolean hasTask() {
        return taskId.isPresent();
    }

    public boolean hasState() {
        return taskId.isPresent() || cooldownTaskId.isPresent() || reservedBy.isPresent();
    }

    public boolean suppressesFallbackOffer() {
        return taskId.isEmpty() && cooldownTaskId.isPresent();
    }

    /**
     * Only a cooldown state can be ready; because the constructor keeps nextRollAt at or after
     * cooldownUntil, the nextRollAt check decides.
     */
    public boolean isReadyForRoll(long currentGameTime) {
        return cooldownTaskId.isPresent()
                && currentGameTime >= cooldownUntil
                && currentGameTime >= nextRollAt;
    }

    /**
     * Only cooldown states carry cooldownTaskId, so offered or empty states return EMPTY. At time
     * 80000 with nextRollAt 73000, the next roll moves to 104000.
     */
    public DwarfTaskOfferData rollFailed(long currentGameTime) {
        if (cooldownTaskId.isEmpty()) {
            return EMPTY;
        }

        return new DwarfTaskOfferData(
                Optional.empty(),
                cooldownTaskId,
                cooldownUntil,
                Math.max(currentGameTime, nextRollAt) + GAME_DAY_TICKS,
                -1,
                Optional.empty()
        );
    }

    public DwarfTaskOfferData offerAgain() {
        // The task comes back with no amount or reservation; a state that is not on cooldown gives
        // EMPTY.
        return cooldownTaskId.map(DwarfTaskOfferData::assigned).orElse(EMPTY);
    }

    public int amountOrDefault(int fallback) {
        // The constructor keeps amount either above 0 or at -1, so any state without an explicit
        // amount returns the fallback.
        return amount > 0 ? amount : fallback;
    }
}
