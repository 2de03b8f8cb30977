/*
 * Holds a player's guild titles as a list that is trimmed, free of blanks and duplicates, in
 * first-seen order, and capped at 64 titles of at most 64 characters. Every instance passes
 * through the compact constructor, including those the disk codec and the network codec create, so
 * loaded data is normalized too. withTitle returns a new instance instead of changing this one.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public record GuildTitleData(List<String> titles) {
    public static final int MAX_TITLE_LENGTH = 64;
    public static final int MAX_TITLE_COUNT = 64;
    public static final GuildTitleData EMPTY = new GuildTitleData(List.of());
    public static final Codec<GuildTitleData> CODEC = Codec.STRING.listOf()
            .xmap(GuildTitleData::new, GuildTitleData::titles);
    public static final StreamCodec<ByteBuf, GuildTitleData> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public GuildTitleData decode(ByteBuf buffer) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            // Every announced string is read, even past the cap, so the buffer position stays
            // correct for later data; only the first 64 are kept.
            int size = Math.max(0, buf.readVarInt());
            List<String> values = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                String value = buf.readUtf(MAX_TITLE_LENGTH);
                if (values.size() < MAX_TITLE_COUNT) {
                    values.add(value);
                }
            }
            return new GuildTitleData(values);
        }

        @Override
        public void encode(ByteBuf buffer, GuildTitleData value) {
            FriendlyByteBuf buf = new FriendlyByteBuf(buffer);
            // A null value encodes as an empty list, and entries beyond 64 are not written.
            List<String> values = value == null ? List.of() : value.titles();
            int size = Math.min(values.size(), MAX_TITLE_COUNT);
            buf.writeVarInt(size);
            for (int i = 0; i < size; i++) {
                buf.writeUtf(values.get(i), MAX_TITLE_LENGTH);
            }
        }
    };

    public GuildTitleData {
        titles = normalizeList(titles);
    }

    public GuildTitleData withTitle(String title) {
        Optional<String> normalized = normalizeTitle(title);
        // The duplicate check runs after trimming, so " Hero " matches an existing "Hero". At 64
        // titles, the constructor's cap drops the appended title.
        if (normalized.isEmpty() || titles.contains(normalized.get())) {
            return this;
        }
        List<String> values = new ArrayList<>(titles);
        values.add(normalized.get());
        return new GuildTitleData(values);
    }

    public boolean contains(String title) {
        // Normalizes the query the same way before the lookup, so padded input still matches.
        return normalizeTitle(title).filter(titles::contains).isPresent();
    }

    public static Optional<String> normalizeTitle(String title) {
        if (title == null) {
            return Optional.empty();
        }
        String value = title.trim();
        if (value.isEmpty()) {
            return Optional.empty();
        }
        if (value.length() > MAX_TITLE_LENGTH) {
            // Over-long titles are cut rather than rejected, so two long titles sharing their
            // first 64 characters collapse into one entry.
            value = value.substring(0, MAX_TITLE_LENGTH);
        }
        return Optional.of(value);
    }

    private static List<String> normalizeList(List<String> values) {
        if (values == null || values.isEmpty()) {
            return List.of();
        }
        // LinkedHashSet drops repeats after trimming while keeping first-seen order, and
        // List.copyOf makes the stored list unmodifiable.
        Set<String> normalized = new LinkedHashSet<>();
        for (String value : values) {
            normalizeTitle(value).ifPresent(normalized::add);
            if (normalized.size() >= MAX_TITLE_COUNT) {
                break;
            }
        }
        return List.copyOf(normalized);
    }
}
