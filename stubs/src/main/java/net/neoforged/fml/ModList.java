// Stand-in for FML's ModList (not served by any registry): the set of loaded mod ids.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public class ModList {
    private static final ModList INSTANCE = new ModList();
    /**
     * Only minecraft and neoforge count as loaded until addLoaded adds an id. NeoForge reports the
     * mods actually present.
     */
    private final Set<String> loaded = new LinkedHashSet<>(Set.of("minecraft", "neoforge"));

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public void addLoaded(String modId) { loaded.add(modId); }

    public void removeLoaded(String modId) { loaded.remove(modId); }
}
