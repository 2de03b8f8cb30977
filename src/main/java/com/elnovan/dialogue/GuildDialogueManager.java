/*
 * On each resource reload, parses every JSON file under the dialogue resource directory into
 * GuildDialogue values and serves them by id through a static lookup. Each reload builds a fresh
 * map and swaps it in with one assignment, replacing the previous set wholesale.
 */
package com.elnovan.dialogue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

public class GuildDialogueManager extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().create();
    private static final Logger LOGGER = LogUtils.getLogger();
    public static final String DIRECTORY = "dialogue";
    /**
     * Empty until the first reload, so get returns null before then.
     */
    private static Map<ResourceLocation, GuildDialogue> DIALOGUES = Map.of();

    public GuildDialogueManager() {
        super(GSON, DIRECTORY);
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> object, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, GuildDialogue> dialogues = new HashMap<>();
        // A parse error is logged with the file id; the dialogue is stored only if the codec still
        // yields a result.
        object.forEach((id, json) -> GuildDialogue.CODEC.parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> LOGGER.error("Failed to parse guild dialogue {}: {}", id, error))
                .ifPresent(dialogue -> dialogues.put(id, dialogue)));
        DIALOGUES = Map.copyOf(dialogues);
        LOGGER.info("Loaded {} guild dialogue(s)", DIALOGUES.size());
    }

    /**
     * Returns null for an unknown id.
     */
    public static GuildDialogue get(ResourceLocation id) {
        return DIALOGUES.get(id);
    }
}
