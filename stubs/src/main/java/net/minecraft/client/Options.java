// Stand-in for Minecraft's Options (not served by any registry): the client settings the mod touches.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
