// Stand-in for FTB Library's ConfigGroup (not served by any registry): an ordered group of settings.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ConfigGroup {
    private final String id;
    private final List<ConfigValue<?>> values = new ArrayList<>();

    public ConfigGroup(String id) { this.id = id; }

    public String getId() { return id; }

    public ConfigValue<?> getValue(String valueId) {
        return values.stream().filter(v -> v.getId().equals(valueId)).findFirst().orElse(null);
    }

    private <C extends ConfigValue<?>> C add(C value) {
        values.add(value);
        return value;
    }

    public LongConfig addLong(String id, long value, Consumer<Long> setter, long defaultValue, long min, long max) {
        return add(new LongConfig(id, value, setter, defaultValue, min, max));
    }

    public <E> EnumConfig<E> addEnum(String id, E value, Consumer<E> setter, NameMap<E> nameMap, E defaultValue) {
        return add(new EnumConfig<>(id, value, setter, nameMap, defaultValue));
    }
}
