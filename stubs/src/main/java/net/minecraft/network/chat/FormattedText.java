// Stand-in for Minecraft's FormattedText (not served by any registry): text that can be walked piece by piece with its styles.
package net.minecraft.network.chat;

import java.util.List;
import java.util.Optional;

public interface FormattedText {
    FormattedText EMPTY = new FormattedText() {
        public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return Optional.empty(); }
        public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return Optional.empty(); }
    };

    <T> Optional<T> visit(ContentConsumer<T> acceptor);
    <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style);

    static FormattedText of(String text) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return acceptor.accept(text); }
            public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(style, text); }
            @Override public String toString() { return text; }
        };
    }
    static FormattedText of(String text, Style ownStyle) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> acceptor) { return acceptor.accept(text); }
            public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) { return acceptor.accept(ownStyle.applyTo(style), text); }
            @Override public String toString() { return text; }
        };
    }
    static FormattedText composite(FormattedText... parts) { return composite(List.of(parts)); }
    static FormattedText composite(List<? extends FormattedText> parts) {
        return new FormattedText() {
            public <T> Optional<T> visit(ContentConsumer<T> acceptor) {
                for (FormattedText p : parts) { Optional<T> r = p.visit(acceptor); if (r.isPresent()) return r; }
                return Optional.empty();
            }
            public <T> Optional<T> visit(StyledContentConsumer<T> acceptor, Style style) {
                for (FormattedText p : parts) { Optional<T> r = p.visit(acceptor, style); if (r.isPresent()) return r; }
                return Optional.empty();
            }
        };
    }

    default String getString() {
        StringBuilder sb = new StringBuilder();
        visit(s -> { sb.append(s); return Optional.empty(); });
        return sb.toString();
    }

    interface ContentConsumer<T> { Optional<T> accept(String content); }
    interface StyledContentConsumer<T> { Optional<T> accept(Style style, String content); }
}
