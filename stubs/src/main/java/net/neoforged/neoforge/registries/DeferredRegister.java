// Stand-in for NeoForge's DeferredRegister (not served by any registry): queues entries and creates them when the mod loader fires registration.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentInternals;
import net.neoforged.neoforge.attachment.AttachmentType;

public class DeferredRegister<T> {
    private static final Map<IEventBus, List<DeferredRegister<?>>> BY_BUS = new IdentityHashMap<>();

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String namespace;
    private final Map<DeferredHolder<T, ? extends T>, Function<ResourceLocation, ? extends T>> entries = new LinkedHashMap<>();
    private boolean registeredOnBus;
    private boolean created;

    protected DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
    }

    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
        return new DeferredRegister<>(key, namespace);
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Supplier<? extends I> sup) {
        return register(name, id -> sup.get());
    }

    public <I extends T> DeferredHolder<T, I> register(String name, Function<ResourceLocation, ? extends I> func) {
        if (created) throw new IllegalStateException("Cannot register new entries to DeferredRegister after registration ran: " + name);
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, name);
        DeferredHolder<T, I> holder = new DeferredHolder<>(id);
        for (DeferredHolder<T, ? extends T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) throw new IllegalArgumentException("Duplicate registration " + id);
        }
        entries.put(holder, func);
        return holder;
    }

    /**
     * Unlike NeoForge, which adds registration listeners to the bus, this stub only files the
     * register under the bus; entries come into being only when createEntries is called.
     */
    public void register(IEventBus bus) {
        if (registeredOnBus) throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        registeredOnBus = true;
        BY_BUS.computeIfAbsent(bus, b -> new ArrayList<>()).add(this);
    }

    public ResourceKey<? extends Registry<T>> getRegistryKey() { return registryKey; }

    public static List<DeferredRegister<?>> registeredOn(IEventBus bus) {
        return List.copyOf(BY_BUS.getOrDefault(bus, List.of()));
    }

    @SuppressWarnings("unchecked")
    public void createEntries() {
        if (created) return;
        created = true;
        Registry<?> registry = BuiltInRegistries.REGISTRY.get(registryKey.location());
        for (Map.Entry<DeferredHolder<T, ? extends T>, Function<ResourceLocation, ? extends T>> entry : entries.entrySet()) {
            DeferredHolder<T, T> holder = (DeferredHolder<T, T>) entry.getKey();
            T value = entry.getValue().apply(holder.getId());
            if (value == null) throw new NullPointerException("Supplier returned null for " + holder.getId());
            // A registry key not found among the built-in registries is skipped here, so holders
            // still bind without entering any registry.
            if (registry != null) Registry.register((Registry<T>) registry, holder.getId(), value);
            if (value instanceof AttachmentType<?> type) AttachmentInternals.register(holder.getId(), type);
            holder.bind(value);
        }
    }
}
