// Stand-in for NeoForge's IAttachmentHolder (not served by any registry): an object that carries attachment values.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;
import org.jetbrains.annotations.Nullable;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    <T> T getData(AttachmentType<T> type);

    <T> @Nullable T setData(AttachmentType<T> type, T data);

    <T> @Nullable T removeData(AttachmentType<T> type);

    void syncData(AttachmentType<?> type);

    default <T> boolean hasData(Supplier<AttachmentType<T>> type) { return hasData(type.get()); }

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }

    default <T> @Nullable T setData(Supplier<AttachmentType<T>> type, T data) { return setData(type.get(), data); }

    default <T> @Nullable T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }

    default void syncData(Supplier<? extends AttachmentType<?>> type) { syncData(type.get()); }
}
