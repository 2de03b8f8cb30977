// Stand-in for Minecraft's TranslatableContents (not served by any registry): a language key plus arguments, formatted through Language when read.
package net.minecraft.network.chat.contents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;

public class TranslatableContents implements ComponentContents {
    private final String key;
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, String fallback, Object[] args) { this.key = key; this.fallback = fallback; this.args = args; }

    public String getKey() { return key; }

    private List<FormattedText> decompose() {
        Language language = Language.getInstance();
        String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
        List<FormattedText> parts = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int next = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) { text.append(c); continue; }
            char d = format.charAt(i + 1);
            if (d == '%') { text.append('%'); i++; continue; }
            int j = i + 1;
            while (j < format.length() && Character.isDigit(format.charAt(j))) j++;
            int index;
            int end;
            // A % before a letter other than s, as in %d, stays plain text here; Minecraft rejects
            // such a template and shows it unformatted.
            if (d == 's') { index = next++; end = i + 2; }
            else if (j > i + 1 && j + 1 < format.length() && format.charAt(j) == '$' && format.charAt(j + 1) == 's') { index = Integer.parseInt(format.substring(i + 1, j)) - 1; end = j + 2; }
            else { text.append(c); continue; }
            if (!text.isEmpty()) { parts.add(FormattedText.of(text.toString())); text.setLength(0); }
            // An out-of-range index keeps its placeholder, such as %3$s, as text while the other
            // arguments are still filled in; Minecraft shows the whole template unformatted
            // instead.
            parts.add(index >= 0 && index < args.length ? argument(args[index]) : FormattedText.of(format.substring(i, end)));
            i = end - 1;
        }
        if (!text.isEmpty()) parts.add(FormattedText.of(text.toString()));
        return parts;
    }

    private static FormattedText argument(Object arg) { return arg instanceof FormattedText t ? t : FormattedText.of(String.valueOf(arg)); }

    @Override public <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) {
        for (FormattedText part : decompose()) { Optional<T> r = part.visit(acceptor); if (r.isPresent()) return r; }
        return Optional.empty();
    }
    @Override public <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style style) {
        for (FormattedText part : decompose()) { Optional<T> r = part.visit(acceptor, style); if (r.isPresent()) return r; }
        return Optional.empty();
    }
    @Override public boolean equals(Object o) { return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args); }
    @Override public int hashCode() { return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
