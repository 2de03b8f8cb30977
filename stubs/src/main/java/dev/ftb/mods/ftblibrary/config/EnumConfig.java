// Stand-in for FTB Library's EnumConfig (not served by any registry): a setting choosing one value of a NameMap.
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class EnumConfig<E> extends ConfigValue<E> {
    public final NameMap<E> nameMap;

    public EnumConfig(String id, E value, Consumer<E> setter, NameMap<E> nameMap, E defaultValue) {
        super(id, value, setter, defaultValue);
        this.nameMap = nameMap;
    }
}
