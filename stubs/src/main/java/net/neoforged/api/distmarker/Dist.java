// Stand-in for NeoForge's Dist (not served by any registry): the physical side enum.
package net.neoforged.api.distmarker;

/**
 * This stub lacks the isClient and isDedicatedServer methods that NeoForge's Dist has.
 */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
