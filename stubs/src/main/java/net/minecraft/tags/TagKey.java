// Stand-in for Minecraft's TagKey (not served by any registry): the name of a tag within one registry.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    private static final Map<TagKey<?>, Set<ResourceLocation>> MEMBERS = new ConcurrentHashMap<>();

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) { return new TagKey<>(registry, location); }
    public static <T> Codec<TagKey<T>> codec(ResourceKey<? extends Registry<T>> registry) { return ResourceLocation.CODEC.xmap(l -> create(registry, l), TagKey::location); }
    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) { return registry == registryKey; }
    @SuppressWarnings("unchecked")
    public <E> Optional<TagKey<E>> cast(ResourceKey<? extends Registry<E>> registryKey) { return isFor(registryKey) ? Optional.of((TagKey<E>) this) : Optional.empty(); }
    // Host: the ids listed by data/<ns>/tags/<registry path>/<path>.json on the class path, nested #tags included.
    public Set<ResourceLocation> members() {
        // Only in this stub: contents are read from class-path files once and then cached for the
        // life of the class, not bound by a registry on each reload as in Minecraft.
        Set<ResourceLocation> cached = MEMBERS.get(this);
        if (cached != null) return cached;
        Set<ResourceLocation> out = new LinkedHashSet<>();
        collect(out, new HashSet<>());
        MEMBERS.put(this, out);
        return out;
    }

    private void collect(Set<ResourceLocation> out, Set<ResourceLocation> visiting) {
        if (!visiting.add(location)) return;
        String path = "data/" + location.getNamespace() + "/tags/" + registry.location().getPath() + "/" + location.getPath() + ".json";
        try {
            Enumeration<URL> urls = TagKey.class.getClassLoader().getResources(path);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    if (!json.has("values")) continue;
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        // Object entries count by id alone: the required flag is ignored and no id
                        // is checked against a registry, unlike Minecraft's tag loader.
                        String entry = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                        if (entry.startsWith("#")) new TagKey<>(registry, ResourceLocation.parse(entry.substring(1))).collect(out, visiting);
                        else out.add(ResourceLocation.parse(entry));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read tag " + this, e);
        }
    }

    @Override public String toString() { return "TagKey[" + registry.location() + " / " + location + "]"; }
}
