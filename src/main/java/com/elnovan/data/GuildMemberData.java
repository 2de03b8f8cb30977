/*
 * Holds a player's guild profile: a member number where 0 means not joined, an optional title and
 * squad, task counters, an origin biome and position, and whether the guild prefix is shown. The
 * constructor clamps the member number and counters to 0 or more, trims text, and turns blank
 * strings into empty. The with methods return modified copies, and the task methods move counts
 * between active, completed, successful and failed. The stream codec sends the named NBT form and
 * falls back to EMPTY on a null tag or a parse error.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record GuildMemberData(
        int memberNumber,
        Optional<String> title,
        Optional<String> squad,
        int completedTasks,
        int activeTasks,
        int successfulTasks,
        int subjugationCount,
        int failureCount,
        Optional<String> originBiome,
        int originX,
        int originY,
        int originZ,
        boolean guildPrefixVisible) {
    /**
     * Not joined, all counters at 0, and the prefix shown.
     */
    public static final GuildMemberData EMPTY = new GuildMemberData(
            0,
            Optional.empty(),
            Optional.empty(),
            0,
            0,
            0,
            0,
            0,
            Optional.empty(),
            0,
            0,
            0,
            true);

    /**
     * Absent keys read as 0, as empty, or as true for the prefix flag, matching EMPTY.
     */
    public static final Codec<GuildMemberData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("member_number", 0).forGetter(GuildMemberData::memberNumber),
            Codec.STRING.optionalFieldOf("title").forGetter(GuildMemberData::title),
            Codec.STRING.optionalFieldOf("squad").forGetter(GuildMemberData::squad),
            Codec.INT.optionalFieldOf("completed_tasks", 0).forGetter(GuildMemberData::completedTasks),
            Codec.INT.optionalFieldOf("active_tasks", 0).forGetter(GuildMemberData::activeTasks),
            Codec.INT.optionalFieldOf("successful_tasks", 0).forGetter(GuildMemberData::successfulTasks),
            Codec.INT.optionalFieldOf("subjugation_count", 0).forGetter(GuildMemberData::subjugationCount),
            Codec.INT.optionalFieldOf("failure_count", 0).forGetter(GuildMemberData::failureCount),
            Codec.STRING.optionalFieldOf("origin_biome").forGetter(GuildMemberData::originBiome),
            Codec.INT.optionalFieldOf("origin_x", 0).forGetter(GuildMemberData::originX),
            Codec.INT.optionalFieldOf("origin_y", 0).forGetter(GuildMemberData::originY),
            Codec.INT.optionalFieldOf("origin_z", 0).forGetter(GuildMemberData::originZ),
            Codec.BOOL.optionalFieldOf("guild_prefix_visible", true).forGetter(GuildMemberData::guildPrefixVisible)
    ).apply(instance, GuildMemberData::new));

    public static final StreamCodec<ByteBuf, GuildMemberData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GuildMemberData decode(ByteBuf buffer) {
            CompoundTag tag = new FriendlyByteBuf(buffer).readNbt();
            if (tag == null) {
                return EMPTY;
            }

            return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
        }

        @Override
        public void encode(ByteBuf buffer, GuildMemberData value) {
            // An encoding failure sends an empty compound, which decodes to the default values.
            CompoundTag tag = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, value).result().orElseGet(CompoundTag::new);
            new FriendlyByteBuf(buffer).writeNbt(tag);
        }
    };

    public GuildMemberData {
        // Origin coordinates are not clamped, so negative positions are kept as given.
        memberNumber = Math.max(0, memberNumber);
        // "  Scout " becomes "Scout", and an all-space title becomes empty.
        title = title == null ? Optional.empty() : title.filter(value -> !value.isBlank()).map(String::trim);
        squad = squad == null ? Optional.empty() : squad.filter(value -> !value.isBlank()).map(String::trim);
        completedTasks = Math.max(0, completedTasks);
        activeTasks = Math.max(0, activeTasks);
        successfulTasks = Math.max(0, successfulTasks);
        subjugationCount = Math.max(0, subjugationCount);
        failureCount = Math.max(0, failureCount);
        originBiome = originBiome == null ? Optional.empty() : originBiome.filter(value -> !value.isBlank()).map(String::trim);
    }

    public boolean hasJoinedGuild() {
        return memberNumber > 0;
    }

    /**
     * A negative value is clamped to 0, which leaves the player not joined.
     */
    public GuildMemberData withMemberNumber(int value) {
        return new GuildMemberData(value, title, squad, completedTasks, activeTasks, successfulTasks, subjugationCount,
                failureCount, originBiome, originX, originY, originZ, guildPrefixVisible);
    }

    public GuildMemberData withTitle(String value) {
        // Null or blank input clears the title, and the squad setter behaves the same way.
        return new GuildMemberData(memberNumber, Optional.ofNullable(value), squad, completedTasks, activeTasks,
                successfulTasks, subjugationCount, failureCount, originBiome, originX, originY, originZ, guildPrefixVisible);
    }

    public GuildMemberData withSquad(String value) {
        return new GuildMemberData(memberNumber, title, Optional.ofNullable(value), completedTasks, activeTasks,
                successfulTasks, subjugationCount, failureCount, originBiome, originX, originY, originZ, guildPrefixVisible);
    }

    public GuildMemberData withOrigin(String biomeId, int x, int y, int z) {
        // A null or blank biome clears the biome, but the coordinates are still replaced.
        return new GuildMemberData(memberNumber, title, squad, completedTasks, activeTasks, successfulTasks, subjugationCount,
                failureCount, Optional.ofNullable(biomeId), x, y, z, guildPrefixVisible);
    }

    public GuildMemberData withGuildPrefixVisible(boolean value) {
        return new GuildMemberData(memberNumber, title, squad, completedTasks, activeTasks, successfulTasks, subjugationCount,
                failureCount, originBiome, originX, originY, originZ, value);
    }

    public GuildMemberData withAcceptedTask() {
        // Only the active count grows; the result counters change only when the task is resolved.
        return new GuildMemberData(memberNumber, title, squad, completedTasks, activeTasks + 1, successfulTasks,
                subjugationCount, failureCount, originBiome, originX, originY, originZ, guildPrefixVisible);
    }

    public GuildMemberData withCompletedTask() {
        // Completed and successful each go up by one, and active drops by one but not below 0.
        return new GuildMemberData(memberNumber, title, squad, completedTasks + 1, Math.max(0, activeTasks - 1),
                successfulTasks + 1, subjugationCount, failureCount, originBiome, originX, originY, originZ, guildPrefixVisible);
    }

    /**
     * Non-positive amounts change nothing. Failures are added in full even when fewer tasks are
     * active: 1 active with an amount of 3 gives 0 active and 3 more failures.
     */
    public GuildMemberData withFailedTasks(int amount) {
        int count = Math.max(0, amount);
        return new GuildMemberData(memberNumber, title, squad, completedTasks, Math.max(0, activeTasks - count),
                successfulTasks, subjugationCount, failureCount + count, originBiome, originX, originY, originZ,
                guildPrefixVisible);
    }

    /**
     * Lowers only the active count and records neither a failure nor a success.
     */
    public GuildMemberData withRemovedActiveTasks(int amount) {
        int count = Math.max(0, amount);
        return new GuildMemberData(memberNumber, title, squad, completedTasks, Math.max(0, activeTasks - count),
                successfulTasks, subjugationCount, failureCount, originBiome, originX, originY, originZ, guildPrefixVisible);
    }

    public String formattedMemberNumber() {
        // Pads to six digits with zeros, so 42 shows as 000042; larger numbers print all their
        // digits.
        return hasJoinedGuild() ? String.format("%06d", memberNumber) : "------";
    }

    public String successRateText() {
        // Only successes and failures count as resolved; completed and active tasks are not part
        // of the rate.
        int resolvedTasks = successfulTasks + failureCount;
        if (resolvedTasks <= 0) {
            return "--";
        }

        double rate = (successfulTasks * 100.0D) / resolvedTasks;
        // Rounded to a whole percent: 2 successes and 1 failure give 66.67, shown as 67%.
        return String.format("%.0f%%", rate);
    }
}
