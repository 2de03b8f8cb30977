/*
 * Holds the guild details other players may see about a member: whether they joined, an optional
 * title, and whether the guild prefix shows. The compact constructor normalizes every instance,
 * whether it is built by the factory methods from the full member data or by either codec. CODEC
 * maps it to named fields, and STREAM_CODEC sends it over the network by wrapping that same CODEC
 * in an NBT tag, so both forms share one field layout and one set of defaults.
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

public record GuildMemberPublicData(boolean joinedGuild, Optional<String> title, boolean guildPrefixVisible) {

    public static final GuildMemberPublicData EMPTY = new GuildMemberPublicData(false, Optional.empty(), false);

    public static final Codec<GuildMemberPublicData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.BOOL.optionalFieldOf("joined_guild", false).forGetter(GuildMemberPublicData::joinedGuild),
            Codec.STRING.optionalFieldOf("title").forGetter(GuildMemberPublicData::title),
            Codec.BOOL.optionalFieldOf("guild_prefix_visible", false).forGetter(GuildMemberPublicData::guildPrefixVisible))
            .apply(instance, GuildMemberPublicData::new));

    public static final StreamCodec<ByteBuf, GuildMemberPublicData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GuildMemberPublicData decode(ByteBuf buffer) {
            CompoundTag tag = new FriendlyByteBuf(buffer).readNbt();
            if (tag == null) {
                return EMPTY;
            }
            // An absent tag, or one that CODEC cannot parse, yields EMPTY rather than an
            // exception.
            return CODEC.parse(NbtOps.INSTANCE, tag).result().orElse(EMPTY);
        }

        @Override
        public void encode(ByteBuf buffer, GuildMemberPublicData value) {
            // If encoding fails, an empty tag is written; decoding that tag gives false, no title
            // and false through the optionalFieldOf defaults, which matches EMPTY.
            CompoundTag tag = (CompoundTag) CODEC.encodeStart(NbtOps.INSTANCE, value).result().orElseGet(CompoundTag::new);
            new FriendlyByteBuf(buffer).writeNbt(tag);
        }
    };

    public GuildMemberPublicData {
        // Blank titles collapse to empty and others are trimmed, so Optional.of("  Hero ") becomes
        // Optional.of("Hero").
        title = title == null ? Optional.empty() : title.filter(value -> !value.isBlank()).map(String::trim);
        // The prefix can only be visible for a joined member: (false, title, true) stores false.
        guildPrefixVisible = joinedGuild && guildPrefixVisible;
    }

    public static GuildMemberPublicData from(GuildMemberData memberData) {
        return from(memberData, true);
    }

    /**
     * The prefix flag is set only when both the global switch and the member's own setting are
     * true.
     */
    public static GuildMemberPublicData from(GuildMemberData memberData, boolean globalGuildPrefixVisible) {
        return new GuildMemberPublicData(
                memberData.hasJoinedGuild(),
                memberData.title(),
                globalGuildPrefixVisible && memberData.guildPrefixVisible());
    }
}
