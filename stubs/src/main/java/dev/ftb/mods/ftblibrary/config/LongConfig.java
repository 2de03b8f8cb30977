// Stand-in for FTB Library's LongConfig (not served by any registry): a long setting clamped to [min, max].
package dev.ftb.mods.ftblibrary.config;

import java.util.function.Consumer;

public class LongConfig extends ConfigValue<Long> {
    public final long min;
    public final long max;

    public LongConfig(String id, long value, Consumer<Long> setter, long defaultValue, long min, long max) {
        super(id, value, setter, defaultValue);
        this.min = min;
        this.max = max;
    }

    @Override
    public void setValue(Long newValue) { super.setValue(Math.max(min, Math.min(max, newValue))); }
}
