// Stand-in for NeoForge's DeferredHolder (not served by any registry): a registry entry that resolves once registration ran.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceLocation id;
    private @Nullable T value;

    protected DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present yet: " + id);
        return value;
    }

    void bind(T value) { this.value = value; }

    @Override
    public String toString() { return "DeferredHolder{" + id + "}"; }
}
