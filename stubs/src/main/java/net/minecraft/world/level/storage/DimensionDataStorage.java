// Stand-in for Minecraft's DimensionDataStorage (not served by any registry): one SavedData per name, saved into tags kept in memory.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Map<String, CompoundTag> files = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) { this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    @Nullable public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData data = cache.get(name);
        // Minecraft also caches a missing file as null and runs the factory's data fixer on read,
        // while this stub caches only found data and ignores factory.type().
        if (data == null && !cache.containsKey(name)) {
            CompoundTag file = files.get(name);
            if (file != null) {
                data = factory.deserializer().apply(file.getCompound("data"), registries);
                cache.put(name, data);
            }
        }
        return (T) data;
    }

    public void set(String name, SavedData data) { cache.put(name, data); }

    public void save() {
        cache.forEach((name, data) -> {
            if (data.isDirty()) files.put(name, data.save(registries));
        });
    }

    public void saveAll() {
        cache.forEach((name, data) -> files.put(name, data.save(registries)));
    }

    public void dropCache() { cache.clear(); }
}
