// Stand-in for Minecraft's Font (not served by any registry): fixed 6-pixel glyphs, real measuring and word wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Every glyph is a fixed 6 pixels wide here, whereas the real font takes each glyph's width
     * from its font provider and adds a pixel for bold text.
     */
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7') {
                i++;
            } else if (!Character.isLowSurrogate(c)) {
                w += GLYPH_WIDTH;
            }
        }
        return w;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] w = {0};
        text.accept((index, style, codePoint) -> {
            w[0] += GLYPH_WIDTH;
            return true;
        });
        return w[0];
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && width(text.substring(0, text.offsetByCodePoints(end, 1))) <= maxWidth) {
            end = text.offsetByCodePoints(end, 1);
        }
        return text.substring(0, end);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<Style> styles = new ArrayList<>();
        List<Integer> chars = new ArrayList<>();
        text.visit((style, content) -> {
            content.codePoints().forEach(cp -> {
                styles.add(style);
                chars.add(cp);
            });
            return Optional.empty();
        }, Style.EMPTY);
        List<FormattedCharSequence> lines = new ArrayList<>();
        int start = 0;
        int lineWidth = 0;
        int lastSpace = -1;
        int i = 0;
        while (i < chars.size()) {
            int cp = chars.get(i);
            if (cp == '\n') {
                lines.add(line(chars, styles, start, i));
                start = i + 1;
                lineWidth = 0;
                lastSpace = -1;
                i++;
                continue;
            }
            if (lineWidth + GLYPH_WIDTH > maxWidth && i > start) {
                if (lastSpace > start) {
                    lines.add(line(chars, styles, start, lastSpace));
                    start = lastSpace + 1;
                } else if (cp == ' ') {
                    lines.add(line(chars, styles, start, i));
                    start = i + 1;
                    i++;
                } else {
                    lines.add(line(chars, styles, start, i));
                    start = i;
                }
                lineWidth = 0;
                lastSpace = -1;
                for (int j = start; j < i; j++) {
                    lineWidth += GLYPH_WIDTH;
                    if (chars.get(j) == ' ') lastSpace = j;
                }
                continue;
            }
            if (cp == ' ') lastSpace = i;
            lineWidth += GLYPH_WIDTH;
            i++;
        }
        lines.add(line(chars, styles, start, chars.size()));
        return lines;
    }

    private static FormattedCharSequence line(List<Integer> chars, List<Style> styles, int from, int to) {
        List<Integer> cps = List.copyOf(chars.subList(from, to));
        List<Style> sts = List.copyOf(styles.subList(from, to));
        return sink -> {
            for (int k = 0; k < cps.size(); k++) {
                if (!sink.accept(k, sts.get(k), cps.get(k))) return false;
            }
            return true;
        };
    }

    public static String plain(FormattedCharSequence text) {
        StringBuilder sb = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            sb.appendCodePoint(codePoint);
            return true;
        });
        return sb.toString();
    }
}
