// Stand-in for Minecraft's NarratableEntry (not served by any registry): marks widgets the narrator could read (no narrator here).
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
