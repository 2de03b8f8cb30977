// Stand-in for NeoForge's ModConfigSpec (not served by any registry): config values that hold defaults until set.
package net.neoforged.neoforge.common;

import java.util.function.Predicate;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private boolean loaded;

    private ModConfigSpec() {}

    public boolean isLoaded() { return loaded; }

    @Override
    public void acceptConfig(@Nullable ModConfig config) {
        loaded = config != null;
    }

    public static class Builder {
        public Builder comment(String comment) {
            return this;
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return new IntValue(path, defaultValue, v -> v >= min && v <= max);
        }

        public ModConfigSpec build() {
            return new ModConfigSpec();
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Predicate<T> validator;
        private @Nullable T value;

        ConfigValue(String path, T defaultValue, Predicate<T> validator) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.validator = validator;
        }

        /**
         * Unlike NeoForge, whose get throws before the config is loaded, this stub returns the
         * default when nothing was set or the set value fails the range check.
         */
        public T get() {
            return value != null && validator.test(value) ? value : defaultValue;
        }

        public void set(T value) { this.value = value; }

        @Override
        public String toString() { return path + "=" + get(); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, Predicate<Integer> validator) {
            super(path, defaultValue, validator);
        }
    }
}
