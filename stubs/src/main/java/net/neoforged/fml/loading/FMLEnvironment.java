// Stand-in for FML's FMLEnvironment (not served by any registry): the physical side this JVM runs as.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Always CLIENT in this stub. NeoForge sets it from the side the game was launched as.
     */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
