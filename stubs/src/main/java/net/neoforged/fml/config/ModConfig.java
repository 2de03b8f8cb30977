// Stand-in for FML's ModConfig (not served by any registry): one registered config of a mod, by type.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER, STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final IConfigSpec spec;

    /**
     * container and fileName are dropped. NeoForge's ModConfig keeps them for getModId and
     * getFileName.
     */
    public ModConfig(Type type, IConfigSpec spec, ModContainer container, String fileName) {
        this.type = type;
        this.spec = spec;
    }

    public Type getType() { return type; }
    public IConfigSpec getSpec() { return spec; }
}
