// Stand-in for Minecraft's Holder (not served by any registry): a registry entry reference (with key and tags) or a direct value.
package net.minecraft.core;

import com.mojang.datafixers.util.Either;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T value();
    boolean is(ResourceLocation location);
    boolean is(ResourceKey<T> key);
    boolean is(Predicate<ResourceKey<T>> predicate);
    boolean is(TagKey<T> tag);
    Stream<TagKey<T>> tags();
    Either<ResourceKey<T>, T> unwrap();
    Optional<ResourceKey<T>> unwrapKey();
    Kind kind();

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    enum Kind { REFERENCE, DIRECT }

    record Direct<T>(T value) implements Holder<T> {
        public boolean is(ResourceLocation location) { return false; }
        public boolean is(ResourceKey<T> key) { return false; }
        public boolean is(Predicate<ResourceKey<T>> predicate) { return false; }
        public boolean is(TagKey<T> tag) { return false; }
        public Stream<TagKey<T>> tags() { return Stream.empty(); }
        public Either<ResourceKey<T>, T> unwrap() { return Either.right(value); }
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
        public Kind kind() { return Kind.DIRECT; }
        @Override public String toString() { return "Direct{" + value + "}"; }
    }

    class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> owner;
        private final ResourceKey<T> key;
        private T value;

        Reference(MappedRegistry<T> owner, ResourceKey<T> key, T value) { this.owner = owner; this.key = key; this.value = value; }

        public ResourceKey<T> key() { return key; }
        public T value() {
            if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "' from registry " + owner);
            return value;
        }
        public boolean is(ResourceLocation location) { return key.location().equals(location); }
        public boolean is(ResourceKey<T> key) { return this.key == key; }
        public boolean is(Predicate<ResourceKey<T>> predicate) { return predicate.test(key); }
        /**
         * Reads the owning registry's tag map at call time, so tags added later count at once.
         * Minecraft's Reference instead answers from the tags bound to it, and throws if none have
         * been bound yet.
         */
        public boolean is(TagKey<T> tag) { return owner.isInTag(tag, key); }
        public Stream<TagKey<T>> tags() { return owner.getTagNames().filter(t -> owner.isInTag(t, key)); }
        public Either<ResourceKey<T>, T> unwrap() { return Either.left(key); }
        public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        public Kind kind() { return Kind.REFERENCE; }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
