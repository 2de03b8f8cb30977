// Stand-in for Minecraft's MappedRegistry (not served by any registry): a registry storing keys, ids, values, holders and tag contents.
package net.minecraft.core;

import com.mojang.serialization.Lifecycle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;

public class MappedRegistry<T> implements WritableRegistry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final List<Holder.Reference<T>> byId = new ArrayList<>();
    private final Map<T, Integer> toId = new IdentityHashMap<>();
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<ResourceKey<T>>> tags = new LinkedHashMap<>();
    private Runnable bootstrap;

    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle) { this(key, lifecycle, false); }
    /**
     * Lifecycle and hasIntrusiveHolders are ignored, and the registry has no frozen state, so
     * register works at any time. Minecraft's registry throws if you register after freezing.
     */
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, Lifecycle lifecycle, boolean hasIntrusiveHolders) { this.key = key; }

    public MappedRegistry<T> withBootstrap(Runnable bootstrap) { this.bootstrap = bootstrap; return this; }
    /**
     * Runs the withBootstrap runnable once, on the first read; register and the tag writers don't
     * trigger it. Minecraft's MappedRegistry has no such deferred step.
     */
    protected void read() {
        Runnable b = bootstrap;
        if (b != null) { bootstrap = null; b.run(); }
    }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value, RegistrationInfo info) {
        Objects.requireNonNull(entryKey);
        Objects.requireNonNull(value);
        if (byKey.containsKey(entryKey)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        Holder.Reference<T> ref = new Holder.Reference<>(this, entryKey, value);
        byKey.put(entryKey, ref);
        byLocation.put(entryKey.location(), ref);
        byValue.put(value, ref);
        toId.put(value, byId.size());
        byId.add(ref);
        return ref;
    }
    @Override public boolean isEmpty() { read(); return byKey.isEmpty(); }

    @Override public ResourceLocation getKey(T value) { read(); Holder.Reference<T> r = byValue.get(value); return r == null ? null : r.key().location(); }
    @Override public Optional<ResourceKey<T>> getResourceKey(T value) { read(); return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key); }
    @Override public int getId(T value) { read(); return toId.getOrDefault(value, -1); }
    @Override public T byId(int id) { read(); return id >= 0 && id < byId.size() ? byId.get(id).value() : null; }
    @Override public int size() { read(); return byKey.size(); }
    @Override public T get(ResourceKey<T> entryKey) { read(); Holder.Reference<T> r = entryKey == null ? null : byKey.get(entryKey); return r == null ? null : r.value(); }
    @Override public T get(ResourceLocation name) { read(); Holder.Reference<T> r = name == null ? null : byLocation.get(name); return r == null ? null : r.value(); }
    @Override public Set<ResourceLocation> keySet() { read(); return Collections.unmodifiableSet(byLocation.keySet()); }
    @Override public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        read();
        Map<ResourceKey<T>, T> m = new LinkedHashMap<>();
        byKey.forEach((k, r) -> m.put(k, r.value()));
        return Collections.unmodifiableSet(m.entrySet());
    }
    @Override public boolean containsKey(ResourceLocation name) { read(); return byLocation.containsKey(name); }
    @Override public boolean containsKey(ResourceKey<T> entryKey) { read(); return byKey.containsKey(entryKey); }
    @Override public Iterator<T> iterator() { read(); return byId.stream().map(Holder.Reference::value).toList().iterator(); }
    @Override public Optional<Holder.Reference<T>> getHolder(int id) { read(); return id >= 0 && id < byId.size() ? Optional.of(byId.get(id)) : Optional.empty(); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceLocation location) { read(); return Optional.ofNullable(byLocation.get(location)); }
    @Override public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) { read(); return Optional.ofNullable(byKey.get(entryKey)); }
    @Override public Holder<T> wrapAsHolder(T value) { read(); Holder.Reference<T> r = byValue.get(value); return r != null ? r : Holder.direct(value); }
    @Override public Stream<Holder.Reference<T>> holders() { read(); return List.copyOf(byId).stream(); }
    @Override public Optional<Holder.Reference<T>> getRandom(RandomSource random) { read(); return byId.isEmpty() ? Optional.empty() : Optional.of(byId.get(random.nextInt(byId.size()))); }

    public synchronized void addToTag(TagKey<T> tag, ResourceLocation... ids) {
        Set<ResourceKey<T>> set = tags.computeIfAbsent(tag, t -> new LinkedHashSet<>());
        for (ResourceLocation id : ids) set.add(ResourceKey.create(key, id));
    }
    @Override public synchronized void bindTags(Map<TagKey<T>, List<Holder<T>>> tagMap) {
        // Direct holders have no key and are dropped silently, and tags missing from tagMap keep
        // their old members. Minecraft's registry throws for holders from outside it.
        tagMap.forEach((tag, holders) -> tags.put(tag, holders.stream().flatMap(h -> h.unwrapKey().stream()).collect(Collectors.toCollection(LinkedHashSet::new))));
    }
    boolean isInTag(TagKey<T> tag, ResourceKey<T> entryKey) { read(); Set<ResourceKey<T>> s = tags.get(tag); return s != null && s.contains(entryKey); }
    private HolderSet.Named<T> named(TagKey<T> tag) {
        return new HolderSet.Named<>(tag, () -> {
            Set<ResourceKey<T>> s = tags.getOrDefault(tag, Set.of());
            List<Holder<T>> out = new ArrayList<>();
            for (ResourceKey<T> k : s) { Holder.Reference<T> r = byKey.get(k); if (r != null) out.add(r); }
            return out;
        });
    }
    @Override public Optional<HolderSet.Named<T>> getTag(TagKey<T> tag) { read(); return tags.containsKey(tag) ? Optional.of(named(tag)) : Optional.empty(); }
    /**
     * Builds a view without storing the tag, so getTag still returns empty afterwards. Minecraft's
     * method records the new tag.
     */
    @Override public HolderSet.Named<T> getOrCreateTag(TagKey<T> tag) { read(); return named(tag); }
    @Override public Stream<TagKey<T>> getTagNames() { read(); return List.copyOf(tags.keySet()).stream(); }

    @Override public HolderLookup.RegistryLookup<T> asLookup() {
        MappedRegistry<T> self = this;
        return new HolderLookup.RegistryLookup<>() {
            public ResourceKey<? extends Registry<? extends T>> key() { return key; }
            public Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return getHolder(k); }
            public Optional<HolderSet.Named<T>> get(TagKey<T> tag) { return getTag(tag); }
            @Override public String toString() { return "RegistryLookup[" + self + "]"; }
        };
    }
    @Override public String toString() { return "Registry[" + key.location() + "]"; }
}
