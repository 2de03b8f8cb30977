// Stand-in for FTB Library's ConfigValue (not served by any registry): one editable setting (id, value, default, save callback, name key).
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public abstract class ConfigValue<T> {
    private final String id;
    private final T defaultValue;
    private final Consumer<T> setter;
    private T value;
    private String nameKey;

    protected ConfigValue(String id, T value, Consumer<T> setter, T defaultValue) {
        this.id = id;
        this.value = value;
        this.setter = setter;
        this.defaultValue = defaultValue;
    }

    public String getId() { return id; }

    public T getValue() { return value; }

    public T getDefaultValue() { return defaultValue; }

    public void setValue(T newValue) {
        value = newValue;
        setter.accept(newValue);
    }

    public ConfigValue<T> setNameKey(String key) { nameKey = key; return this; }
}
