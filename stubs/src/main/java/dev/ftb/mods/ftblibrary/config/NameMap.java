// Stand-in for FTB Library's NameMap (not served by any registry): values with ids and display names.
package dev.ftb.mods.ftblibrary.config;

import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import net.minecraft.network.chat.Component;

public final class NameMap<E> implements Iterable<E> {
    public final E defaultValue;
    public final List<E> values;
    private final Function<E, String> idProvider;
    private final Function<E, Component> nameProvider;

    private NameMap(Builder<E> builder) {
        defaultValue = builder.defaultValue;
        values = builder.values;
        idProvider = builder.idProvider;
        nameProvider = builder.nameProvider;
    }

    public static <T> Builder<T> of(T defaultValue, T[] values) { return new Builder<>(defaultValue, List.of(values)); }

    public String getName(E value) { return idProvider.apply(value); }

    public Component getDisplayName(E value) { return nameProvider.apply(value); }

    public E get(String name) {
        for (E value : values) if (getName(value).equals(name)) return value;
        return defaultValue;
    }

    @Override
    public Iterator<E> iterator() { return values.iterator(); }

    public static class Builder<T> {
        private final T defaultValue;
        private final List<T> values;
        private Function<T, String> idProvider = String::valueOf;
        private Function<T, Component> nameProvider = value -> Component.literal(String.valueOf(value));

        private Builder(T defaultValue, List<T> values) {
            this.defaultValue = defaultValue;
            this.values = values;
        }

        public Builder<T> id(Function<T, String> provider) { idProvider = provider; return this; }

        public Builder<T> name(Function<T, Component> provider) { nameProvider = provider; return this; }

        public NameMap<T> create() { return new NameMap<>(this); }
    }
}
