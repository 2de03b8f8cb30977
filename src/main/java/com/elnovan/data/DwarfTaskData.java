/*
 * Records one dwarf task assignment: which task, which dwarf, when it started and how many items
 * it needs. The compact constructor normalises every instance. Unless both the task id and the
 * dwarf id are present, startedAt and requiredCount are forced to the -1 sentinel, which makes
 * EMPTY the canonical inactive value. CODEC stores the record as NBT-friendly fields, and
 * STREAM_CODEC sends that same NBT over the network. Decoding falls back to EMPTY on a null tag or
 * a parse failure, so a bad packet yields an inactive task instead of an exception.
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

public record DwarfTaskData(
        Optional<ResourceLocation> taskId,
        Optional<UUID> dwarfId,
        long startedAt,
        int requiredCount
) {
    /**
     * A UUID is stored as its standard string form instead of as an integer array.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);
    public static final DwarfTaskData EMPTY = new DwarfTaskData(Optional.empty(), Optional.empty(), -1L, -1);

    public static final Codec<DwarfTaskData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.optionalFieldOf("task_id").forGetter(DwarfTaskData::taskId),
            UUID_CODEC.optionalFieldOf("dwarf_id").forGetter(DwarfTaskData::dwarfId),
            Codec.LONG.optionalFieldOf("started_at", -1L).forGetter(DwarfTaskData::startedAt),
            Codec.INT.optionalFieldOf("required_count", -1).forGetter(DwarfTaskData::requiredCount)
    ).apply(instance, DwarfTaskData::new));

    public static final StreamCodec<ByteBuf, DwarfTaskData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DwarfTaskData decode(ByteBuf buffer) {
            // Reading the whole record as one NBT compound keeps the network format identical to
            // the saved format defined by CODEC.
            CompoundTag tag = new FriendlyByteBuf(buffer).readNbt();
            if (tag == null) {
                return EMPTY;
            }

            return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
        }

        @Override
        public void encode(ByteBuf buffer, DwarfTaskData value) {
            // If encoding fails, an empty compound is written. Because every field is optional,
            // decoding that empty compound gives the same data as EMPTY.
            CompoundTag tag = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, value).result().orElseGet(CompoundTag::new);
            new FriendlyByteBuf(buffer).writeNbt(tag);
        }
    };

    public DwarfTaskData {
        taskId = taskId == null ? Optional.empty() : taskId;
        dwarfId = dwarfId == null ? Optional.empty() : dwarfId;
        // Example: a task id with no dwarf id and startedAt 500 becomes startedAt -1 and
        // requiredCount -1. An active task with startedAt -20 is clamped to 0.
        startedAt = hasActiveTask(taskId, dwarfId) ? Math.max(0L, startedAt) : -1L;
        // A required count of 0 or below is stored as -1, which requiredCountOrDefault reads as
        // "use the fallback".
        requiredCount = hasActiveTask(taskId, dwarfId) && requiredCount > 0 ? requiredCount : -1;
    }

    public static DwarfTaskData active(ResourceLocation taskId, UUID dwarfId, long startedAt) {
        return active(taskId, dwarfId, startedAt, -1);
    }

    public static DwarfTaskData active(ResourceLocation taskId, UUID dwarfId, long startedAt, int requiredCount) {
        return new DwarfTaskData(Optional.of(taskId), Optional.of(dwarfId), Math.max(0L, startedAt), requiredCount);
    }

    public boolean hasActiveTask() {
        return hasActiveTask(taskId, dwarfId);
    }

    public boolean isExpired(long currentGameTime, int timeLimitTicks) {
        // The comparison is strict. With startedAt 1000 and a limit of 72000, the task is not
        // expired at tick 73000 but is expired at tick 73001. A limit of 0 or less never expires,
        // which matches the config's meaning of 0 as "disabled".
        return hasActiveTask() && timeLimitTicks > 0 && currentGameTime - startedAt > timeLimitTicks;
    }

    public long remainingTicks(long currentGameTime, int timeLimitTicks) {
        // An inactive task always reports 0 remaining ticks, without calling the shared time
        // helper.
        return hasActiveTask() ? GuildTaskTime.remainingTicks(currentGameTime, startedAt, timeLimitTicks) : 0L;
    }

    public int requiredCountOrDefault(int fallback) {
        return requiredCount > 0 ? requiredCount : fallback;
    }

    private static boolean hasActiveTask(Optional<ResourceLocation> taskId, Optional<UUID> dwarfId) {
        return taskId != null && taskId.isPresent() && dwarfId != null && dwarfId.isPresent();
    }
}
