// Stand-in for Minecraft's Style (not served by any registry): immutable colour and bold/italic/... flags of text.
package net.minecraft.network.chat;

import java.util.Objects;
import net.minecraft.ChatFormatting;

/**
 * This stub holds only a colour and five flags. Minecraft's Style also carries a click event, a
 * hover event, insertion text and a font. Its equals, hashCode and applyTo cover those extra
 * fields too, so in this stub two styles that differ only there cannot be told apart.
 */
public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);
    private final TextColor color;
    private final Boolean bold, italic, underlined, strikethrough, obfuscated;

    private Style(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined; this.strikethrough = strikethrough; this.obfuscated = obfuscated;
    }
    private static Style of(TextColor color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough, Boolean obfuscated) {
        Style s = new Style(color, bold, italic, underlined, strikethrough, obfuscated);
        return s.equals(EMPTY) ? EMPTY : s;
    }

    public TextColor getColor() { return color; }
    public boolean isBold() { return bold == Boolean.TRUE; }
    public boolean isEmpty() { return this == EMPTY; }

    public Style withColor(TextColor color) { return of(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withColor(ChatFormatting format) { return withColor(format != null ? TextColor.fromLegacyFormat(format) : null); }
    public Style withColor(int rgb) { return withColor(TextColor.fromRgb(rgb)); }
    public Style withBold(Boolean bold) { return of(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withItalic(Boolean italic) { return of(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withUnderlined(Boolean underlined) { return of(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withStrikethrough(Boolean strikethrough) { return of(color, bold, italic, underlined, strikethrough, obfuscated); }
    public Style withObfuscated(Boolean obfuscated) { return of(color, bold, italic, underlined, strikethrough, obfuscated); }

    public Style applyFormat(ChatFormatting format) {
        return switch (format) {
            case OBFUSCATED -> withObfuscated(true);
            case BOLD -> withBold(true);
            case STRIKETHROUGH -> withStrikethrough(true);
            case UNDERLINE -> withUnderlined(true);
            case ITALIC -> withItalic(true);
            case RESET -> EMPTY;
            default -> withColor(format);
        };
    }
    public Style applyLegacyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) return EMPTY;
        return format.isColor() ? of(TextColor.fromLegacyFormat(format), false, false, false, false, false) : applyFormat(format);
    }
    public Style applyFormats(ChatFormatting... formats) {
        Style s = this;
        for (ChatFormatting f : formats) s = s.applyFormat(f);
        return s;
    }
    public Style applyTo(Style parent) {
        if (this == EMPTY) return parent;
        if (parent == EMPTY) return this;
        return of(color != null ? color : parent.color, bold != null ? bold : parent.bold, italic != null ? italic : parent.italic,
                underlined != null ? underlined : parent.underlined, strikethrough != null ? strikethrough : parent.strikethrough,
                obfuscated != null ? obfuscated : parent.obfuscated);
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Style s && Objects.equals(color, s.color) && Objects.equals(bold, s.bold) && Objects.equals(italic, s.italic)
                && Objects.equals(underlined, s.underlined) && Objects.equals(strikethrough, s.strikethrough) && Objects.equals(obfuscated, s.obfuscated);
    }
    @Override public int hashCode() { return Objects.hash(color, bold, italic, underlined, strikethrough, obfuscated); }
    @Override public String toString() {
        return "{color=" + color + ", bold=" + bold + ", italic=" + italic + ", underlined=" + underlined + ", strikethrough=" + strikethrough + ", obfuscated=" + obfuscated + "}";
    }
}
