// Stand-in for FML's IConfigSpec (not served by any registry): a config specification the loader fills.
package net.neoforged.fml.config;

import org.jetbrains.annotations.Nullable;

public interface IConfigSpec {
    void acceptConfig(@Nullable ModConfig config);
}
