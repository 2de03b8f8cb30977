// Stand-in for Minecraft's Component (not served by any registry): chat text made of contents, a style and siblings.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
    Style getStyle();
    ComponentContents getContents();
    List<Component> getSiblings();

    @Override default String getString() { return FormattedText.super.getString(); }
    default MutableComponent copy() { return new MutableComponent(getContents(), new ArrayList<>(getSiblings()), getStyle()); }

    @Override default <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) {
        Optional<T> r = getContents().visit(acceptor);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) { r = sibling.visit(acceptor); if (r.isPresent()) return r; }
        return Optional.empty();
    }
    @Override default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style parent) {
        Style style = getStyle().applyTo(parent);
        Optional<T> r = getContents().visit(acceptor, style);
        if (r.isPresent()) return r;
        for (Component sibling : getSiblings()) { r = sibling.visit(acceptor, style); if (r.isPresent()) return r; }
        return Optional.empty();
    }

    static MutableComponent empty() { return MutableComponent.create(PlainTextContents.EMPTY); }
    static MutableComponent literal(String text) { return MutableComponent.create(PlainTextContents.create(text)); }
    static MutableComponent translatable(String key) { return MutableComponent.create(new TranslatableContents(key, null, new Object[0])); }
    static MutableComponent translatable(String key, Object... args) { return MutableComponent.create(new TranslatableContents(key, null, args)); }
}
