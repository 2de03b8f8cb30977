/*
 * Tracks how many tasks a player has completed, along with a one-time guild map reward. When the
 * count first reaches a required number, the id of the dwarf whose task completed it is held as
 * pending until the reward is claimed. After that, the claimed flag blocks any new pending reward.
 * Both codecs carry the same named fields; the stream codec uses an NBT compound that decodes to
 * EMPTY on a null tag or a parse error.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record DwarfTaskProgressData(int completedTasks, Optional<UUID> pendingGuildMapDwarfId, boolean guildMapClaimed) {
    /**
     * UUIDs are stored as their string form.
     */
    private static final Codec<UUID> UUID_CODEC = Codec.STRING.xmap(UUID::fromString, UUID::toString);

    public static final DwarfTaskProgressData EMPTY = new DwarfTaskProgressData(0, Optional.empty(), false);

    public static final Codec<DwarfTaskProgressData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("completed_tasks", 0).forGetter(DwarfTaskProgressData::completedTasks),
            UUID_CODEC.optionalFieldOf("pending_guild_map_dwarf_id").forGetter(DwarfTaskProgressData::pendingGuildMapDwarfId),
            Codec.BOOL.optionalFieldOf("guild_map_claimed", false).forGetter(DwarfTaskProgressData::guildMapClaimed)
    ).apply(instance, DwarfTaskProgressData::new));

    public static final StreamCodec<ByteBuf, DwarfTaskProgressData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public DwarfTaskProgressData decode(ByteBuf buffer) {
            CompoundTag tag = new FriendlyByteBuf(buffer).readNbt();
            if (tag == null) {
                return EMPTY;
            }

            return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
        }

        @Override
        public void encode(ByteBuf buffer, DwarfTaskProgressData value) {
            CompoundTag tag = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, value).result().orElseGet(CompoundTag::new);
            new FriendlyByteBuf(buffer).writeNbt(tag);
        }
    };

    public DwarfTaskProgressData {
        // Negative counts become 0, and a claimed reward always clears any pending dwarf id.
        completedTasks = Math.max(0, completedTasks);
        pendingGuildMapDwarfId = pendingGuildMapDwarfId == null ? Optional.empty() : pendingGuildMapDwarfId.filter(Objects::nonNull);

        if (guildMapClaimed) {
            pendingGuildMapDwarfId = Optional.empty();
        }
    }

    public boolean hasState() {
        return completedTasks > 0 || pendingGuildMapDwarfId.isPresent() || guildMapClaimed;
    }

    public boolean hasPendingGuildMapRewardFor(UUID dwarfId) {
        return pendingGuildMapDwarfId.filter(dwarfId::equals).isPresent();
    }

    /**
     * The pending id is set only when no reward is claimed or pending and requiredCompletions is
     * positive. With 5 required, going from 4 to 5 records dwarfId, and later completions keep
     * that first id. A null dwarfId leaves nothing pending, so the next completion can set it.
     */
    public DwarfTaskProgressData recordCompletedTask(UUID dwarfId, int requiredCompletions) {
        int nextCompletedTasks = completedTasks + 1;
        Optional<UUID> nextPendingDwarfId = pendingGuildMapDwarfId;

        if (!guildMapClaimed
                && nextPendingDwarfId.isEmpty()
                && requiredCompletions > 0
                && nextCompletedTasks >= requiredCompletions) {
            nextPendingDwarfId = Optional.ofNullable(dwarfId);
        }

        return new DwarfTaskProgressData(nextCompletedTasks, nextPendingDwarfId, guildMapClaimed);
    }

    /**
     * Claiming works even when nothing is pending, and it is permanent because no method here sets
     * the flag back to false.
     */
    public DwarfTaskProgressData claimGuildMapReward() {
        return new DwarfTaskProgressData(completedTasks, Optional.empty(), true);
    }
}
