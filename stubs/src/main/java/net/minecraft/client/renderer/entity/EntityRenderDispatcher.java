// Stand-in for Minecraft's EntityRenderDispatcher (not served by any registry): camera distance and orientation from the local player.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import org.joml.Quaternionf;

/**
 * Takes the local player as the camera, unlike Minecraft, which uses the active camera; with no
 * player it gives 0 and the identity rotation.
 */
public class EntityRenderDispatcher {
    public double distanceToSqr(Entity entity) {
        Entity camera = Minecraft.getInstance().player;
        if (camera == null) return 0.0D;
        double dx = camera.getX() - entity.getX();
        double dy = camera.getEyeY() - entity.getY();
        double dz = camera.getZ() - entity.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public Quaternionf cameraOrientation() {
        Entity camera = Minecraft.getInstance().player;
        if (camera == null) return new Quaternionf();
        float rad = (float) Math.PI / 180.0F;
        return new Quaternionf().rotationYXZ((float) Math.PI - camera.getYRot() * rad, -camera.getXRot() * rad, 0.0F);
    }
}
