// Stand-in for Minecraft's ComponentContents (not served by any registry): the own text of a component (literal or translated).
package net.minecraft.network.chat;

import java.util.Optional;

public interface ComponentContents {
    default <T> Optional<T> visit(FormattedText.ContentConsumer<T> acceptor) { return Optional.empty(); }
    default <T> Optional<T> visit(FormattedText.StyledContentConsumer<T> acceptor, Style style) { return Optional.empty(); }
}
