// Stand-in for Minecraft's TextColor (not served by any registry): an RGB text colour, optionally named after a legacy format.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Objects;
import net.minecraft.ChatFormatting;

public final class TextColor {
    public static final Codec<TextColor> CODEC = Codec.STRING.comapFlatMap(TextColor::parseColor, TextColor::serialize);
    private final int value;
    private final String name;

    private TextColor(int value, String name) { this.value = value & 0xFFFFFF; this.name = name; }

    public static TextColor fromRgb(int color) { return new TextColor(color, null); }
    public static TextColor fromLegacyFormat(ChatFormatting format) { return format.isColor() ? new TextColor(format.getColor(), format.getName()) : null; }
    public static DataResult<TextColor> parseColor(String color) {
        if (color.startsWith("#")) {
            // A hex value above 0xFFFFFF, such as #1000000, succeeds here with its high bits
            // masked off by the constructor, whereas Minecraft's parseColor returns a
            // colour-out-of-range error.
            try { return DataResult.success(fromRgb(Integer.parseInt(color.substring(1), 16))); }
            catch (NumberFormatException e) { return DataResult.error(() -> "Invalid color value: " + color); }
        }
        ChatFormatting f = ChatFormatting.getByName(color);
        return f != null && f.isColor() ? DataResult.success(fromLegacyFormat(f)) : DataResult.error(() -> "Invalid color name: " + color);
    }

    public int getValue() { return value; }
    public String serialize() { return name != null ? name : String.format(java.util.Locale.ROOT, "#%06X", value); }
    @Override public boolean equals(Object o) { return o instanceof TextColor t && value == t.value && Objects.equals(name, t.name); }
    @Override public int hashCode() { return Objects.hash(value, name); }
    @Override public String toString() { return serialize(); }
}
