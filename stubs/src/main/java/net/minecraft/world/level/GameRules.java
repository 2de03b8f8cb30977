// Stand-in for Minecraft's GameRules (not served by any registry): named typed rules with per-world values and change callbacks.
package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();
    /**
     * This is the only rule registered here, while Minecraft's GameRules declares many more.
     */
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        GAME_RULE_TYPES.forEach((key, type) -> rules.put(key, type.createRule()));
    }

    public static synchronized <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        if (GAME_RULE_TYPES.putIfAbsent(key, type) != null) throw new IllegalStateException("Duplicate game rule registration for " + name);
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        // rules registered after this instance was made get their default on first read
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = GAME_RULE_TYPES.get(k);
            // Minecraft reads the map directly and gives null for a key it lacks, while this
            // throws.
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k);
            return type.createRule();
        });
    }

    public boolean getBoolean(Key<BooleanValue> key) { return getRule(key).get(); }

    public int getInt(Key<IntegerValue> key) { return getRule(key).get(); }

    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) { this.id = id; this.category = category; }

        public String getId() { return id; }

        public Category getCategory() { return category; }

        @Override public boolean equals(Object o) { return o instanceof Key<?> k && k.id.equals(id); }

        @Override public int hashCode() { return id.hashCode(); }

        @Override public String toString() { return id; }
    }

    public enum Category { PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC }

    public static class Type<T extends Value<T>> {
        private final Function<Type<T>, T> constructor;
        final BiConsumer<MinecraftServer, T> callback;

        Type(Function<Type<T>, T> constructor, BiConsumer<MinecraftServer, T> callback) {
            this.constructor = constructor;
            this.callback = callback;
        }

        public T createRule() { return constructor.apply(this); }
    }

    public abstract static class Value<T extends Value<T>> {
        protected final Type<T> type;

        public Value(Type<T> type) { this.type = type; }

        protected abstract T getSelf();

        public abstract String serialize();

        protected void onChanged(@Nullable MinecraftServer server) {
            if (server != null) type.callback.accept(server, getSelf());
        }

        @Override public String toString() { return serialize(); }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(Type<BooleanValue> type, boolean value) { super(type); this.value = value; }

        public static Type<BooleanValue> create(boolean defaultValue, BiConsumer<MinecraftServer, BooleanValue> changeListener) {
            return new Type<>(type -> new BooleanValue(type, defaultValue), changeListener);
        }

        public static Type<BooleanValue> create(boolean defaultValue) { return create(defaultValue, (server, value) -> {}); }

        public boolean get() { return value; }

        public void set(boolean value, @Nullable MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        @Override protected BooleanValue getSelf() { return this; }

        @Override public String serialize() { return Boolean.toString(value); }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(Type<IntegerValue> type, int value) { super(type); this.value = value; }

        public static Type<IntegerValue> create(int defaultValue, BiConsumer<MinecraftServer, IntegerValue> changeListener) {
            return new Type<>(type -> new IntegerValue(type, defaultValue), changeListener);
        }

        public static Type<IntegerValue> create(int defaultValue) { return create(defaultValue, (server, value) -> {}); }

        public int get() { return value; }

        public void set(int value, @Nullable MinecraftServer server) {
            this.value = value;
            onChanged(server);
        }

        @Override protected IntegerValue getSelf() { return this; }

        @Override public String serialize() { return Integer.toString(value); }
    }
}
