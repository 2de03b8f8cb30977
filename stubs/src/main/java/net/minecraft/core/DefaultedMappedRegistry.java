// Stand-in for Minecraft's DefaultedMappedRegistry (not served by any registry): a MappedRegistry with a default key (e.g. minecraft:air).
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.Optional;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public class DefaultedMappedRegistry<T> extends MappedRegistry<T> implements DefaultedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedMappedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean hasIntrusiveHolders) {
        super(key, lifecycle, hasIntrusiveHolders);
        this.defaultKey = ResourceLocation.parse(defaultKey);
    }

    private T defaultValue() { return super.get(defaultKey); }
    @Override public ResourceLocation getKey(T value) { ResourceLocation k = super.getKey(value); return k != null ? k : defaultKey; }
    @Override public int getId(T value) { int id = super.getId(value); return id == -1 ? super.getId(defaultValue()) : id; }
    @Override public T get(ResourceLocation name) { T t = super.get(name); return t != null ? t : defaultValue(); }
    @Override public T get(ResourceKey<T> key) { T t = super.get(key); return t != null ? t : defaultValue(); }
    @Override public Optional<T> getOptional(ResourceLocation name) { return Optional.ofNullable(super.get(name)); }
    @Override public T byId(int id) { T t = super.byId(id); return t != null ? t : defaultValue(); }
    @Override public Optional<Holder.Reference<T>> getRandom(RandomSource random) { return super.getRandom(random).or(() -> getHolder(ResourceKey.create(key(), defaultKey))); }
}
