// Stand-in for Mojang's RenderSystem (not served by any registry): GL state facade that only remembers the state set.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.Tesselator;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;

public final class RenderSystem {
    private static final float[] SHADER_COLOR = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final ResourceLocation[] SHADER_TEXTURES = new ResourceLocation[12];
    private static Supplier<ShaderInstance> shader = () -> null;

    private RenderSystem() {
    }

    public static Tesselator renderThreadTesselator() {
        return Tesselator.getInstance();
    }

    /**
     * These blend and depth calls do nothing here, unlike Minecraft, where each changes OpenGL
     * state.
     */
    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        SHADER_COLOR[0] = r;
        SHADER_COLOR[1] = g;
        SHADER_COLOR[2] = b;
        SHADER_COLOR[3] = a;
    }

    public static void setShaderTexture(int unit, ResourceLocation texture) {
        SHADER_TEXTURES[unit] = texture;
    }
}
