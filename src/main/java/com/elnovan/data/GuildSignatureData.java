/*
 * Stores a drawn signature as a flat list of x,y pairs, where a (-1,-1) pair marks a break between
 * strokes. Every instance passes through sanitize, including ones built by either codec.
 * hasSignature treats fewer than two real points as no signature.
 */
package com.elnovan.data;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record GuildSignatureData(List<Integer> points) {
    public static final int SEPARATOR = -1;
    public static final GuildSignatureData EMPTY = new GuildSignatureData(List.of());
    public static final Codec<GuildSignatureData> CODEC = Codec.INT.listOf()
            .xmap(GuildSignatureData::new, GuildSignatureData::points);
    public static final StreamCodec<ByteBuf, GuildSignatureData> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()).map(GuildSignatureData::new, GuildSignatureData::points);
    /**
     * Caps the list at 512 pairs; coordinates outside 0 to 255 are dropped.
     */
    private static final int MAX_VALUES = 1024;
    private static final int MAX_COORDINATE = 255;

    public GuildSignatureData {
        points = sanitize(points);
    }

    public boolean hasSignature() {
        int pairCount = 0;
        for (int i = 0; i + 1 < points.size(); i += 2) {
            if (isSeparator(points.get(i), points.get(i + 1))) {
                continue;
            }
            pairCount++;
            if (pairCount >= 2) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSeparator(int x, int y) {
        return x == SEPARATOR && y == SEPARATOR;
    }

    /**
     * A pair that is out of range is dropped without changing lastWasSeparator. Repeated
     * separators collapse into one.
     */
    private static List<Integer> sanitize(List<Integer> input) {
        if (input == null || input.isEmpty()) {
            return List.of();
        }
        int limit = Math.min(input.size(), MAX_VALUES);
        // An odd length drops its unpaired last value.
        if ((limit & 1) == 1) {
            limit--;
        }
        List<Integer> sanitized = new ArrayList<>(limit);
        // Starting at true discards separators that come before any point.
        boolean lastWasSeparator = true;
        for (int i = 0; i + 1 < limit; i += 2) {
            int x = input.get(i);
            int y = input.get(i + 1);
            if (isSeparator(x, y)) {
                if (!lastWasSeparator && !sanitized.isEmpty()) {
                    sanitized.add(SEPARATOR);
                    sanitized.add(SEPARATOR);
                    lastWasSeparator = true;
                }
                continue;
            }
            if (x < 0 || y < 0 || x > MAX_COORDINATE || y > MAX_COORDINATE) {
                continue;
            }
            sanitized.add(x);
            sanitized.add(y);
            lastWasSeparator = false;
        }
        int size = sanitized.size();
        // The last element is removed first so the second index stays valid.
        if (size >= 2 && isSeparator(sanitized.get(size - 2), sanitized.get(size - 1))) {
            sanitized.remove(size - 1);
            sanitized.remove(size - 2);
        }
        return List.copyOf(sanitized);
    }
}
