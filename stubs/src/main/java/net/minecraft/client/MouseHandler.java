// Stand-in for Minecraft's MouseHandler (not served by any registry): whether the game has grabbed the mouse.
package net.minecraft.client;

public class MouseHandler {
    private boolean mouseGrabbed;

    /**
     * Only flips the flag here; the real one also captures the cursor.
     */
    public void grabMouse() {
        mouseGrabbed = true;
    }

    public void releaseMouse() {
        mouseGrabbed = false;
    }
}
