// Stand-in for NeoForge's AttachmentHolder (not served by any registry): a map of attachment values with save, load and client sync.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DynamicOps;
import io.netty.buffer.Unpooled;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private static final Logger LOGGER = LoggerFactory.getLogger(AttachmentHolder.class);
    final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();

    @Override
    public boolean hasData(AttachmentType<?> type) {
        return attachments.containsKey(type);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, t -> type.defaultValueSupplier.get());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T setData(AttachmentType<T> type, T data) {
        Objects.requireNonNull(data, "Attachment value must not be null");
        return (T) attachments.put(type, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> @Nullable T removeData(AttachmentType<T> type) {
        return (T) attachments.remove(type);
    }

    /**
     * Unlike NeoForge, which sends a network packet to each player that the predicate accepts,
     * this stub copies the value straight into the local client's copy of the entity, and only
     * when an integrated single-player server is running; in every other case it returns and does
     * nothing.
     */
    @Override
    public void syncData(AttachmentType<?> type) {
        if (type.streamCodec == null || type.syncPredicate == null || !(this instanceof Entity self)) return;
        if (self.level() == null || self.level().isClientSide()) return;
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (minecraft.player == null || minecraft.level == null || server == null) return;
        ServerPlayer observer = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (observer == null || !type.syncPredicate.test(this, observer)) return;
        Entity copy = self instanceof ServerPlayer && self.getUUID().equals(minecraft.player.getUUID())
                ? minecraft.player : minecraft.level.getEntity(self.getId());
        if (copy == null || copy == self) return;
        sendTo(type, self, copy);
    }

    // Host: what NeoForge sends when a player joins, every synced attachment the holder has.
    public void syncAllData() {
        for (AttachmentType<?> type : List.copyOf(attachments.keySet())) syncData(type);
    }

    @SuppressWarnings("unchecked")
    private static <T> void sendTo(AttachmentType<T> type, Entity from, Entity to) {
        if (!from.hasData(type)) {
            to.removeData(type);
            return;
        }
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), from.registryAccess());
        type.streamCodec.encode(buf, (T) ((AttachmentHolder) from).attachments.get(type));
        to.setData(type, type.streamCodec.decode(buf));
    }

    public @Nullable CompoundTag serializeAttachments(@Nullable HolderLookup.Provider provider) {
        DynamicOps<Tag> ops = provider == null ? NbtOps.INSTANCE : provider.createSerializationContext(NbtOps.INSTANCE);
        CompoundTag tag = new CompoundTag();
        boolean any = false;
        for (Map.Entry<AttachmentType<?>, Object> entry : attachments.entrySet()) {
            ResourceLocation id = AttachmentInternals.idOf(entry.getKey());
            Tag encoded = id == null ? null : encode(entry.getKey(), entry.getValue(), ops);
            if (encoded != null) {
                tag.put(id.toString(), encoded);
                any = true;
            }
        }
        return any ? tag : null;
    }

    /**
     * Keys in the tag that match no registered type are skipped without a message here, while
     * NeoForge logs an error for each unknown or non-serializable attachment key.
     */
    public void deserializeAttachments(@Nullable HolderLookup.Provider provider, CompoundTag tag) {
        DynamicOps<Tag> ops = provider == null ? NbtOps.INSTANCE : provider.createSerializationContext(NbtOps.INSTANCE);
        for (Map.Entry<ResourceLocation, AttachmentType<?>> entry : AttachmentInternals.types().entrySet()) {
            String key = entry.getKey().toString();
            if (entry.getValue().codec != null && tag.contains(key)) decodeInto(entry.getValue(), tag.get(key), ops, key);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> @Nullable Tag encode(AttachmentType<T> type, Object value, DynamicOps<Tag> ops) {
        if (type.codec == null || !type.shouldSerialize.test((T) value)) return null;
        return type.codec.encodeStart(ops, (T) value).result().orElse(null);
    }

    private <T> void decodeInto(AttachmentType<T> type, Tag tag, DynamicOps<Tag> ops, String key) {
        type.codec.parse(ops, tag).result().ifPresentOrElse(value -> attachments.put(type, value),
                () -> LOGGER.error("Failed to deserialize attachment {}", key));
    }
}
