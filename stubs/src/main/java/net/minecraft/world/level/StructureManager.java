// Stand-in for Minecraft's StructureManager (not served by any registry): the structure starts placed in a level and lookups over them.
package net.minecraft.world.level;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    public StructureStart addStart(ResourceKey<Structure> key, @Nullable Structure structure, BoundingBox box) {
        StructureStart start = new StructureStart(key, structure, box);
        starts.add(start);
        return start;
    }

    public List<StructureStart> allStarts() { return Collections.unmodifiableList(starts); }

    public StructureStart getStructureAt(BlockPos pos, Structure structure) {
        for (StructureStart s : starts) if (s.getStructure() == structure && s.getBoundingBox().isInside(pos)) return s;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, ResourceKey<Structure> key) {
        for (StructureStart s : starts) if (key.equals(s.getStructureKey()) && s.getBoundingBox().isInside(pos)) return s;
        return StructureStart.INVALID_START;
    }

    public StructureStart getStructureWithPieceAt(BlockPos pos, TagKey<Structure> tag) {
        Set<ResourceLocation> ids = tagMembers(tag);
        for (StructureStart s : starts) {
            if (s.getStructureKey() != null && ids.contains(s.getStructureKey().location()) && s.getBoundingBox().isInside(pos)) return s;
        }
        return StructureStart.INVALID_START;
    }

    public boolean hasAnyStructureAt(BlockPos pos) {
        for (StructureStart s : starts) if (s.getBoundingBox().isInside(pos)) return true;
        return false;
    }

    // Resolves a structure tag from data/<ns>/tags/worldgen/structure/<path>.json on the class path (nested #tags included).
    public static Set<ResourceLocation> tagMembers(TagKey<Structure> tag) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        collect(tag.location(), out, new HashSet<>());
        return out;
    }

    private static void collect(ResourceLocation tagId, Set<ResourceLocation> out, Set<ResourceLocation> visiting) {
        if (!visiting.add(tagId)) return;
        String path = "data/" + tagId.getNamespace() + "/tags/worldgen/structure/" + tagId.getPath() + ".json";
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = StructureManager.class.getClassLoader();
            Enumeration<URL> urls = loader.getResources(path);
            while (urls.hasMoreElements()) {
                try (InputStream in = urls.nextElement().openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) out.clear();
                    if (!json.has("values")) continue;
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        String value = e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString();
                        if (value.startsWith("#")) collect(ResourceLocation.parse(value.substring(1)), out, visiting);
                        else out.add(ResourceLocation.parse(value));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read structure tag " + tagId + ": " + e, e);
        }
    }
}
