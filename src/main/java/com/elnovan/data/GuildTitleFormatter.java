/*
 * Turns a title that uses two-character formatting codes ('&' or '§' followed by a code character)
 * into a chat component. It scans the characters and collects plain text into a segment. When a
 * valid code appears, it flushes that segment with the current style and then updates the style,
 * so each run of text keeps the style in effect before it.
 */
package com.elnovan.data;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public final class GuildTitleFormatter {
    private GuildTitleFormatter() {
    }

    public static MutableComponent format(String title) {
        return format(title, Style.EMPTY);
    }

    public static MutableComponent format(String title, Style baseStyle) {
        MutableComponent result = Component.empty();
        if (title == null || title.isBlank()) {
            return result;
        }

        Style currentStyle = baseStyle == null ? Style.EMPTY : baseStyle;
        StringBuilder segment = new StringBuilder();
        for (int i = 0; i < title.length(); i++) {
            char current = title.charAt(i);
            // A marker followed by an unknown code, or at the end of the string, stays as literal
            // text: "&aHi&z" gives a green "Hi&z".
            if ((current == '&' || current == '§') && i + 1 < title.length()) {
                ChatFormatting formatting = ChatFormatting.getByCode(title.charAt(i + 1));
                if (formatting != null) {
                    appendSegment(result, segment, currentStyle);
                    currentStyle = applyFormatting(currentStyle, formatting);
                    i++;
                    continue;
                }
            }

            segment.append(current);
        }

        appendSegment(result, segment, currentStyle);
        return result;
    }

    private static Style applyFormatting(Style currentStyle, ChatFormatting formatting) {
        // Reset and any color code start from an empty style, which drops earlier bold or italic
        // and even the base style; other codes add to the current style. "&lA&cB" gives a bold A
        // and a red, non-bold B.
        if (formatting == ChatFormatting.RESET) {
            return Style.EMPTY;
        }
        if (formatting.isColor()) {
            return Style.EMPTY.applyFormat(formatting);
        }
        return currentStyle.applyFormat(formatting);
    }

    private static void appendSegment(MutableComponent result, StringBuilder segment, Style style) {
        // Skipping empty segments avoids empty siblings when codes are adjacent; clearing the
        // builder lets the next run reuse it.
        if (segment.isEmpty()) {
            return;
        }
        result.append(Component.literal(segment.toString()).setStyle(style));
        segment.setLength(0);
    }
}
