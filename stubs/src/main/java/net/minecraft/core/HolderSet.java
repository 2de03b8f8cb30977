// Stand-in for Minecraft's HolderSet (not served by any registry): a list of holders, either given directly or named by a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    Stream<Holder<T>> stream();
    int size();
    Holder<T> get(int index);
    boolean contains(Holder<T> holder);
    Optional<TagKey<T>> unwrapKey();

    @SafeVarargs
    static <T> Direct<T> direct(Holder<T>... holders) { return new Direct<>(List.of(holders)); }
    static <T> Direct<T> direct(List<? extends Holder<T>> holders) { return new Direct<>(List.copyOf(holders)); }
    @SafeVarargs
    static <E, T> Direct<T> direct(Function<E, Holder<T>> holderGetter, E... values) { return new Direct<>(Stream.of(values).map(holderGetter).toList()); }

    abstract class ListBacked<T> implements HolderSet<T> {
        protected abstract List<Holder<T>> contents();
        public Stream<Holder<T>> stream() { return contents().stream(); }
        public int size() { return contents().size(); }
        public Holder<T> get(int index) { return contents().get(index); }
        public Iterator<Holder<T>> iterator() { return contents().iterator(); }
    }

    final class Direct<T> extends ListBacked<T> {
        private final List<Holder<T>> contents;
        Direct(List<Holder<T>> contents) { this.contents = contents; }
        protected List<Holder<T>> contents() { return contents; }
        public boolean contains(Holder<T> holder) { return contents.contains(holder); }
        public Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }
        @Override public String toString() { return "DirectSet" + contents; }
    }

    class Named<T> extends ListBacked<T> {
        private final TagKey<T> key;
        private final Supplier<List<Holder<T>>> contents;
        Named(TagKey<T> key, Supplier<List<Holder<T>>> contents) { this.key = key; this.contents = contents; }
        public TagKey<T> key() { return key; }
        /**
         * Rebuilt from the supplier on every call, so the list follows the registry's current tags
         * and never fails. Minecraft's Named set keeps a bound list and throws if it is read
         * before binding.
         */
        protected List<Holder<T>> contents() { return contents.get(); }
        public boolean contains(Holder<T> holder) { return holder.is(key); }
        public Optional<TagKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents(); }
    }
}
