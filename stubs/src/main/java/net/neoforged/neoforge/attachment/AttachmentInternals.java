// Stand-in for NeoForge's AttachmentInternals (not served by any registry): attachment ids and the copy on respawn.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.DynamicOps;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public final class AttachmentInternals {
    private static final Map<ResourceLocation, AttachmentType<?>> TYPES = new LinkedHashMap<>();
    private static final Map<AttachmentType<?>, ResourceLocation> IDS = new IdentityHashMap<>();

    private AttachmentInternals() {}

    /**
     * Ids live only in these two maps, which register fills, while NeoForge keeps attachment types
     * in its own registry.
     */
    public static void register(ResourceLocation id, AttachmentType<?> type) {
        TYPES.put(id, type);
        IDS.put(type, id);
    }

    public static @Nullable ResourceLocation idOf(AttachmentType<?> type) { return IDS.get(type); }

    public static Map<ResourceLocation, AttachmentType<?>> types() { return Collections.unmodifiableMap(TYPES); }

    public static <T extends Entity> void copyEntityAttachments(T from, T to, boolean isDeath) {
        for (Map.Entry<AttachmentType<?>, Object> entry : ((AttachmentHolder) from).attachments.entrySet()) {
            AttachmentType<?> type = entry.getKey();
            if (!isDeath || type.copyOnDeath) copy(type, entry.getValue(), to);
        }
    }

    private static <T> void copy(AttachmentType<T> type, Object value, Entity to) {
        DynamicOps<Tag> ops = NbtOps.INSTANCE;
        Tag tag = AttachmentHolder.encode(type, value, ops);
        if (tag != null) type.codec.parse(ops, tag).result().ifPresent(copied -> to.setData(type, copied));
    }
}
