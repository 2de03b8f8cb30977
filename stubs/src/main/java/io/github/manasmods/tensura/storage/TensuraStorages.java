// Stand-in for Tensura's TensuraStorages (not served by any registry): per-player data (synced attachment) and per-entity ability bars.
package io.github.manasmods.tensura.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.tensura.storage.ability.IAbility;
import io.github.manasmods.tensura.storage.existence.IExistence;
import io.github.manasmods.tensura.storage.player.ITensuraPlayer;
import io.netty.buffer.ByteBuf;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;

public class TensuraStorages {
    private static final AttachmentType<PlayerData> PLAYER_DATA_TYPE = AttachmentType.builder(() -> PlayerData.EMPTY)
            .serialize(PlayerData.CODEC)
            .sync((holder, player) -> holder == player, PlayerData.STREAM_CODEC)
            .copyOnDeath()
            .build();
    private static final Supplier<AttachmentType<PlayerData>> PLAYER_DATA = () -> PLAYER_DATA_TYPE;
    private static final Map<LivingEntity, AbilityStorage> ABILITIES = Collections.synchronizedMap(new WeakHashMap<>());

    public static ITensuraPlayer getPlayerDataFrom(Player player) { return new PlayerStorage(player); }
    public static IExistence getExistenceFrom(Player player) { return new PlayerStorage(player); }
    public static IAbility getAbilityFrom(LivingEntity entity) { return ABILITIES.computeIfAbsent(entity, e -> new AbilityStorage()); }

    record PlayerData(Map<String, Double> reputation, String name) {
        static final PlayerData EMPTY = new PlayerData(Map.of(), "");
        static final Codec<PlayerData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.unboundedMap(Codec.STRING, Codec.DOUBLE).fieldOf("reputation").forGetter(PlayerData::reputation),
                Codec.STRING.optionalFieldOf("name", "").forGetter(PlayerData::name)
        ).apply(instance, PlayerData::new));
        static final StreamCodec<ByteBuf, PlayerData> STREAM_CODEC = new StreamCodec<>() {
            @Override public PlayerData decode(ByteBuf buf) {
                Map<String, Double> reputation = new HashMap<>();
                for (int i = ByteBufCodecs.VAR_INT.decode(buf); i > 0; i--) reputation.put(ByteBufCodecs.STRING_UTF8.decode(buf), buf.readDouble());
                return new PlayerData(reputation, ByteBufCodecs.STRING_UTF8.decode(buf));
            }

            @Override public void encode(ByteBuf buf, PlayerData data) {
                ByteBufCodecs.VAR_INT.encode(buf, data.reputation().size());
                data.reputation().forEach((type, value) -> { ByteBufCodecs.STRING_UTF8.encode(buf, type); buf.writeDouble(value); });
                ByteBufCodecs.STRING_UTF8.encode(buf, data.name());
            }
        };
    }

    private record PlayerStorage(Player player) implements ITensuraPlayer, IExistence {
        private static String key(EntityType<?> type) { return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)); }

        @Override public double getReputation(EntityType<?> type) { return player.getData(PLAYER_DATA).reputation().getOrDefault(key(type), 0.0); }

        @Override public void setReputation(EntityType<?> type, double value) {
            PlayerData data = player.getData(PLAYER_DATA);
            Map<String, Double> reputation = new HashMap<>(data.reputation());
            reputation.put(key(type), value);
            player.setData(PLAYER_DATA, new PlayerData(reputation, data.name()));
        }

        @Override public void markDirty() { if (player instanceof ServerPlayer serverPlayer) serverPlayer.syncData(PLAYER_DATA); }

        @Nullable @Override public String getName() { String name = player.getData(PLAYER_DATA).name(); return name.isEmpty() ? null : name; }

        @Override public void setName(@Nullable String name) {
            player.setData(PLAYER_DATA, new PlayerData(player.getData(PLAYER_DATA).reputation(), name == null ? "" : name));
            markDirty();
        }
    }

    private static class AbilityStorage implements IAbility {
        private record Slot(ManasSkill skill, int mode) { }

        private final Map<Integer, Map<Integer, Slot>> presets = new HashMap<>();
        private int activePreset;

        private Map<Integer, Slot> active() { return presets.computeIfAbsent(activePreset, p -> new HashMap<>()); }

        @Override public int getActivePreset() { return activePreset; }
        @Override public void setActivePreset(int preset) { activePreset = preset; }
        @Override public boolean isAbilityInActivePreset(int slot, ManasSkill skill, int mode) { return new Slot(skill, mode).equals(active().get(slot)); }
        @Override public boolean isAbilityInActivePreset(ManasSkill skill) { return active().values().stream().anyMatch(s -> s.skill() == skill); }
        @Override public void setAbilitySlot(int slot, ManasSkill skill, int mode) { active().put(slot, new Slot(skill, mode)); }
        @Override public void markDirty() { } // ability bars of non-player entities are not sent anywhere
    }
}
