// Stand-in for Tensura's RenderHelper (not served by any registry): entity preview drawing; rendering is inert here.
package io.github.manasmods.tensura.util.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

public class RenderHelper {
    public static void renderEntityInInventoryFollowsMouse(GuiGraphics graphics, int x1, int y1, int x2, int y2, float scale, float mouseX, float mouseY, boolean followMouse, LivingEntity entity) {
        // Drawing a 3D entity model is not part of the stand-in client; the preview area stays empty.
    }
}
