// Stand-in for Mojang's Lighting (not served by any registry): GUI lighting setup, inert without OpenGL.
package com.mojang.blaze3d.platform;

public class Lighting {
    public static void setupForFlatItems() {
    }
}
