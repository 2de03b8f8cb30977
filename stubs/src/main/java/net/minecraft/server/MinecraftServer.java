// Stand-in for Minecraft's MinecraftServer (not served by any registry): one overworld, players, commands, data-pack reload and the tick loop.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.Lifecycle;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import java.util.function.BooleanSupplier;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(MinecraftServer.class);
    public final List<Component> consoleMessages = new ArrayList<>();
    private final RegistryAccess registryAccess;
    private final GameRules gameRules = new GameRules();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final GameProfileCache profileCache = new GameProfileCache();
    private final PlayerList playerList;
    private final Commands commands;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private int tickCount;

    public MinecraftServer() { this(0L); }

    public MinecraftServer(long seed) {
        this.registryAccess = createRegistries();
        // Only the overworld exists, so getLevel returns null for the nether and end keys, which a
        // vanilla server also creates.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, seed));
        this.playerList = new PlayerList(this);
        // CommandSelection.ALL registers both integrated-only and dedicated-only commands, where a
        // real server uses only one of those selections.
        this.commands = new Commands(Commands.CommandSelection.ALL, CommandBuildContext.simple());
        reloadResources();
    }

    // The data-driven registries: vanilla biomes plus biome tags, structures and structure sets from data/<ns>/worldgen on the class path.
    private static RegistryAccess createRegistries() {
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME, Lifecycle.stable());
        Biomes.vanilla().forEach((key, biome) -> Registry.register(biomes, key, biome));
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE, Lifecycle.stable());
        MappedRegistry<StructureSet> sets = new MappedRegistry<>(Registries.STRUCTURE_SET, Lifecycle.stable());
        MappedRegistry<StructureTemplatePool> pools = new MappedRegistry<>(Registries.TEMPLATE_POOL, Lifecycle.stable());
        RegistryAccess access = new RegistryAccess.ImmutableRegistryAccess(List.of(biomes, structures, sets, pools)).freeze();
        ClassPathResourceManager resources = new ClassPathResourceManager("data");
        bindTags(biomes, Registries.BIOME, readTags(resources, "tags/worldgen/biome"));
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, access);
        loadEntries(resources, "worldgen/structure", structures, Structure.DIRECT_CODEC, ops);
        loadEntries(resources, "worldgen/structure_set", sets, StructureSet.DIRECT_CODEC, ops);
        return access;
    }

    private static <T> void loadEntries(ClassPathResourceManager resources, String folder, MappedRegistry<T> registry, Codec<T> codec, RegistryOps<JsonElement> ops) {
        resources.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - 5);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            try (Reader reader = resource.openAsReader()) {
                codec.parse(ops, JsonParser.parseReader(reader)).resultOrPartial(error -> LOGGER.error("Couldn't parse {} {}: {}", folder, id, error))
                        .ifPresent(value -> Registry.register(registry, id, value));
            } catch (Exception e) {
                LOGGER.error("Couldn't read {} {}", folder, id, e);
            }
        });
    }

    private static Map<ResourceLocation, List<String>> readTags(ClassPathResourceManager resources, String folder) {
        Map<ResourceLocation, List<String>> raw = new LinkedHashMap<>();
        resources.listResources(folder, id -> id.getPath().endsWith(".json")).forEach((file, resource) -> {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - 5);
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path);
            try (Reader reader = resource.openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                List<String> values = new ArrayList<>();
                for (JsonElement e : json.getAsJsonArray("values")) {
                    values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                }
                raw.put(id, values);
            } catch (Exception e) {
                LOGGER.error("Couldn't read tag {}", id, e);
            }
        });
        return raw;
    }

    private static <T> void bindTags(MappedRegistry<T> registry, ResourceKey<? extends Registry<T>> registryKey, Map<ResourceLocation, List<String>> raw) {
        for (ResourceLocation tagId : raw.keySet()) {
            Set<ResourceLocation> members = new LinkedHashSet<>();
            expandTag(tagId, raw, members, new HashSet<>());
            registry.addToTag(TagKey.create(registryKey, tagId), members.toArray(ResourceLocation[]::new));
        }
    }

    private static void expandTag(ResourceLocation tagId, Map<ResourceLocation, List<String>> raw, Set<ResourceLocation> out, Set<ResourceLocation> seen) {
        if (!seen.add(tagId)) return;
        for (String value : raw.getOrDefault(tagId, List.of())) {
            if (value.startsWith("#")) expandTag(ResourceLocation.parse(value.substring(1)), raw, out, seen);
            else out.add(ResourceLocation.parse(value));
        }
    }

    /**
     * Runs synchronously, reloading the advancement manager and then each listener added through
     * AddReloadListenerEvent; Minecraft's reloadResources takes the selected pack ids and returns
     * a CompletableFuture.
     */
    public void reloadResources() {
        AddReloadListenerEvent event = new AddReloadListenerEvent(new ReloadableServerResources(commands), registryAccess);
        NeoForge.EVENT_BUS.post(event);
        PreparableReloadListener.reloadNow(advancements);
        for (PreparableReloadListener listener : event.getListeners()) PreparableReloadListener.reloadNow(listener);
    }

    public void tickServer() { tickServer(() -> true); }

    /**
     * Only serverbound packets, the Pre and Post events and level ticks run here; Minecraft's tick
     * also runs functions, the connection and the player list, and autosaves.
     */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        PacketDistributor.handleServerBound(this);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        for (ServerLevel level : getAllLevels()) level.tick(hasTimeLeft);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    public int getTickCount() { return tickCount; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public GameRules getGameRules() { return gameRules; }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    @Nullable public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    /**
     * Returns a copy, so levels added during iteration are not seen; Minecraft returns the live
     * values view of its level map.
     */
    public Iterable<ServerLevel> getAllLevels() { return new ArrayList<>(levels.values()); }

    public PlayerList getPlayerList() { return playerList; }

    public int getPlayerCount() { return playerList.getPlayerCount(); }

    public Commands getCommands() { return commands; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    @Nullable public GameProfileCache getProfileCache() { return profileCache; }

    public CommandSourceStack createCommandSourceStack() { return CommandSourceStack.forServer(this); }

    /**
     * Appended to consoleMessages instead of being logged; Minecraft's server writes each message
     * to its log.
     */
    @Override public void sendSystemMessage(Component message) { consoleMessages.add(message); }

}
