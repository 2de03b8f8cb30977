// Stand-in for Minecraft's Advancement (not served by any registry): an advancement's parent and criteria requirements, read from JSON.
package net.minecraft.advancements;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.ResourceLocation;

public record Advancement(Optional<ResourceLocation> parent, AdvancementRequirements requirements) {
    public static Advancement fromJson(JsonObject json) {
        Optional<ResourceLocation> parent = Optional.empty();
        if (json.has("parent")) {
            String text = json.get("parent").getAsString();
            int colon = text.indexOf(':');
            parent = Optional.of(colon < 0 ? ResourceLocation.fromNamespaceAndPath("minecraft", text)
                    : ResourceLocation.fromNamespaceAndPath(text.substring(0, colon), text.substring(colon + 1)));
        }
        if (!json.has("criteria") || !json.get("criteria").isJsonObject() || json.getAsJsonObject("criteria").isEmpty()) {
            throw new JsonParseException("Advancement criteria cannot be empty");
        }
        List<String> names = new ArrayList<>(json.getAsJsonObject("criteria").keySet());
        AdvancementRequirements requirements;
        if (json.has("requirements")) {
            List<List<String>> groups = new ArrayList<>();
            for (JsonElement group : json.getAsJsonArray("requirements")) {
                List<String> members = new ArrayList<>();
                for (JsonElement name : (JsonArray) group) {
                    // Only names missing from criteria are rejected in this stub; Minecraft also
                    // rejects requirements that leave any criterion out of every group, which this
                    // stub accepts.
                    if (!names.contains(name.getAsString())) throw new JsonParseException("Unknown required criterion '" + name.getAsString() + "'");
                    members.add(name.getAsString());
                }
                groups.add(List.copyOf(members));
            }
            requirements = new AdvancementRequirements(List.copyOf(groups));
        } else {
            requirements = AdvancementRequirements.allOf(names);
        }
        return new Advancement(parent, requirements);
    }
}
