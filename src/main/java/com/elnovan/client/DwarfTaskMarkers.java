/*
 * Draws a task icon, and usually an arrow beneath it, above dwarf name tags when a registered
 * predicate asks for one. render is called from the name tag event, filters by entity state,
 * predicates and distance, sets up a camera-facing billboard, and restores depth and blend state
 * afterwards. When the merchant markers mod is present it is probed purely through cached
 * reflection: its config, key mapping and own visibility check decide whether its icon will also
 * appear. When it does, the task icon is shifted onto that icon's position and the arrow is
 * dropped. Any reflective failure falls back to defaults instead of throwing.
 */
package com.elnovan.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.elnovan.TensuraGuild;

import io.github.manasmods.tensura.entity.human.DwarfEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class DwarfTaskMarkers {
    private static final ResourceLocation TASK_ICON = ResourceLocation.fromNamespaceAndPath(
            TensuraGuild.MOD_ID,
            "textures/entity/dwarf/task_icon.png"
    );
    private static final ResourceLocation MARKER_ARROW = ResourceLocation.fromNamespaceAndPath(
            TensuraGuild.MOD_ID,
            "textures/entity/dwarf/arrow.png"
    );
    private static final String MERCHANT_MARKERS_MOD_ID = "merchantmarkers";
    /**
     * Compared against squared distance, so the cutoff is 64 * 64 = 4096 and no square root is
     * taken.
     */
    private static final double MAX_DISTANCE = 64.0D;
    /**
     * Converts pixel-like units into world units, so 16 units span 0.4 blocks; the negative Y
     * scale flips the axis so larger y values are drawn lower.
     */
    private static final float NAMETAG_SCALE = 0.025F;
    /**
     * With these values the icon spans x -8..8 and y -27..-11, and the arrow spans y -10..-2, just
     * below the icon.
     */
    private static final int TASK_ICON_X = -8;
    private static final int TASK_ICON_Y = -27;
    private static final int TASK_ICON_SIZE = 16;
    private static final int ARROW_X = -8;
    private static final int ARROW_Y = -10;
    private static final int ARROW_WIDTH = 16;
    private static final int ARROW_HEIGHT = 8;
    /**
     * Copy-on-write lets render iterate the list while predicates are added or removed without
     * locking.
     */
    private static final CopyOnWriteArrayList<DwarfTaskMarkerPredicate> MARKER_PREDICATES = new CopyOnWriteArrayList<>();
    /**
     * Null means the mod list has not been checked yet; after the first check the answer is cached
     * for the session.
     */
    private static Boolean merchantMarkersLoaded;
    private static Method merchantMarkersShouldShowMarker;
    private static Method merchantMarkersConfigGetter;
    private static Field merchantMarkersKeyField;
    private static Field merchantMarkersAlwaysShowField;
    private static Field merchantMarkersShowArrowField;
    private static Field merchantMarkersIconScaleField;
    private static Field merchantMarkersVerticalOffsetField;

    private DwarfTaskMarkers() {}

    /**
     * Null predicates are rejected up front. The returned Runnable removes this exact predicate;
     * if the same instance was added twice, each run removes one occurrence.
     */
    public static Runnable registerMarkerPredicate(DwarfTaskMarkerPredicate predicate) {
        DwarfTaskMarkerPredicate checkedPredicate = Objects.requireNonNull(predicate, "predicate");
        MARKER_PREDICATES.add(checkedPredicate);
        return () -> MARKER_PREDICATES.remove(checkedPredicate);
    }

    /**
     * Bails out before touching any render state when the entity is not eligible or is farther
     * than MAX_DISTANCE from the camera.
     */
    public static void render(RenderNameTagEvent event) {
        Entity entity = event.getEntity();
        if (!shouldShowMarker(entity)) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        if (dispatcher.distanceToSqr(entity) > MAX_DISTANCE * MAX_DISTANCE) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.pushPose();
        // Places the origin half a block above the bounding box and turns it to face the camera,
        // the usual name tag billboard.
        poseStack.translate(0.0D, entity.getBbHeight() + 0.5D, 0.0D);
        poseStack.mulPose(dispatcher.cameraOrientation());
        poseStack.scale(NAMETAG_SCALE, -NAMETAG_SCALE, NAMETAG_SCALE);

        // The current GL flags are read so they can be put back exactly as found after drawing,
        // keeping later name tag rendering unaffected.
        boolean depthTestEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        boolean blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();

        // When the merchant marker will be drawn, the task icon sits on top of it and the arrow is
        // skipped, because the other icon already marks the entity.
        boolean overlayingMerchantMarker = merchantMarkersWillRender(entity);
        int yOffset = merchantMarkersOverlayOffset(overlayingMerchantMarker);
        renderIcon(TASK_ICON, poseStack, TASK_ICON_X, TASK_ICON_Y + yOffset, TASK_ICON_SIZE, TASK_ICON_SIZE, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F);
        if (!overlayingMerchantMarker) {
            renderIcon(MARKER_ARROW, poseStack, ARROW_X, ARROW_Y, ARROW_WIDTH, ARROW_HEIGHT, 0.0F, 1.0F, 0.0F, 1.0F, 1.0F);
        }

        if (depthTestEnabled) {
            RenderSystem.enableDepthTest();
        } else {
            RenderSystem.disableDepthTest();
        }
        if (blendEnabled) {
            RenderSystem.enableBlend();
        } else {
            RenderSystem.disableBlend();
        }
        poseStack.popPose();
    }

    /**
     * Only visible, adult, living dwarves are considered, and at least one predicate must accept
     * the dwarf.
     */
    private static boolean shouldShowMarker(Entity entity) {
        if (!(entity instanceof DwarfEntity dwarf)) {
            return false;
        }
        return !dwarf.isInvisible()
                && !dwarf.isBaby()
                && !dwarf.isDeadOrDying()
                && hasMarkerPredicate(dwarf);
    }

    /**
     * Predicates are checked in registration order and the first true short-circuits; with no
     * predicates registered the result is false.
     */
    private static boolean hasMarkerPredicate(DwarfEntity dwarf) {
        for (DwarfTaskMarkerPredicate predicate : MARKER_PREDICATES) {
            if (predicate.shouldShowTaskMarker(dwarf)) {
                return true;
            }
        }
        return false;
    }

    // Moves the task icon onto the position of the Merchant Markers icon when both are drawn.
    private static int merchantMarkersOverlayOffset(boolean overlayingMerchantMarker) {
        if (!overlayingMerchantMarker) {
            return 0;
        }

        Object config = merchantMarkersConfig();
        boolean showArrow = getBooleanConfig(config, merchantMarkersShowArrowField, true);
        int verticalOffset = getIntConfig(config, merchantMarkersVerticalOffsetField, 0);
        double iconScale = getDoubleConfig(config, merchantMarkersIconScaleField, 1.0D);
        int merchantIconY = (showArrow ? TASK_ICON_Y : -18) - verticalOffset;
        // Example: showArrow true, verticalOffset 0 and iconScale 1.0 give merchantIconY -27 and
        // offset floor(-27 - -27) = 0. With showArrow false the Y is -18, giving offset 9. With
        // iconScale 2.0 and the arrow shown, floor(-54 + 27) = -27.
        return (int) Math.floor(merchantIconY * iconScale - TASK_ICON_Y);
    }

    /**
     * Returns true only if the mod is loaded and its display is enabled. An unresolvable check
     * method, an exception or a non-Boolean result all count as the marker showing.
     */
    private static boolean merchantMarkersWillRender(Entity entity) {
        if (!isMerchantMarkersLoaded() || !merchantMarkersDisplayEnabled()) {
            return false;
        }

        Method method = merchantMarkersShouldShowMarker();
        if (method == null) {
            return true;
        }

        try {
            Object result = method.invoke(null, entity);
            return !(result instanceof Boolean visible) || visible;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return true;
        }
    }

    /**
     * ModList is queried once; the cached Boolean auto-unboxes on return.
     */
    private static boolean isMerchantMarkersLoaded() {
        if (merchantMarkersLoaded == null) {
            merchantMarkersLoaded = ModList.get().isLoaded(MERCHANT_MARKERS_MOD_ID);
        }
        return merchantMarkersLoaded;
    }

    /**
     * merchantMarkersConfig must run first, because it is what resolves merchantMarkersKeyField.
     * An unreadable alwaysShow defaults to true, and a missing key field also counts as enabled.
     */
    private static boolean merchantMarkersDisplayEnabled() {
        Object config = merchantMarkersConfig();
        boolean alwaysShow = getBooleanConfig(config, merchantMarkersAlwaysShowField, true);
        if (alwaysShow) {
            return true;
        }
        if (merchantMarkersKeyField == null) {
            return true;
        }

        try {
            Object keyMapping = merchantMarkersKeyField.get(null);
            // isDown is looked up on the key mapping's runtime class, so the result reflects
            // whether the display key is currently held.
            Object result = keyMapping.getClass().getMethod("isDown").invoke(keyMapping);
            return !(result instanceof Boolean down) || down;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return true;
        }
    }

    /**
     * Only a successful lookup is cached; a failed lookup returns null and is attempted again on
     * the next call.
     */
    private static Method merchantMarkersShouldShowMarker() {
        if (merchantMarkersShouldShowMarker != null) {
            return merchantMarkersShouldShowMarker;
        }
        try {
            Class<?> markersClass = Class.forName("com.anthonyhilyard.merchantmarkers.render.Markers");
            merchantMarkersShouldShowMarker = markersClass.getMethod("shouldShowMarker", Entity.class);
            return merchantMarkersShouldShowMarker;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Resolves the config class's getInstance method and its option fields on first use, then
     * resolves the key mapping field separately. It returns the current config instance, or null
     * if any reflective step throws.
     */
    private static Object merchantMarkersConfig() {
        try {
            if (merchantMarkersConfigGetter == null) {
                Class<?> configClass = Class.forName("com.anthonyhilyard.merchantmarkers.config.MerchantMarkersConfig");
                merchantMarkersConfigGetter = configClass.getMethod("getInstance");
                merchantMarkersAlwaysShowField = configClass.getField("alwaysShow");
                merchantMarkersShowArrowField = configClass.getField("showArrow");
                merchantMarkersIconScaleField = configClass.getField("iconScale");
                merchantMarkersVerticalOffsetField = configClass.getField("verticalOffset");
            }
            if (merchantMarkersKeyField == null) {
                Class<?> merchantMarkersClass = Class.forName("com.anthonyhilyard.merchantmarkers.MerchantMarkers");
                merchantMarkersKeyField = merchantMarkersClass.getField("showMarkers");
            }
            return merchantMarkersConfigGetter.invoke(null);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static boolean getBooleanConfig(Object config, Field field, boolean fallback) {
        Object value = getSupplierValue(config, field);
        return value instanceof Boolean bool ? bool : fallback;
    }

    private static int getIntConfig(Object config, Field field, int fallback) {
        Object value = getSupplierValue(config, field);
        return value instanceof Number number ? number.intValue() : fallback;
    }

    private static double getDoubleConfig(Object config, Field field, double fallback) {
        Object value = getSupplierValue(config, field);
        return value instanceof Number number ? number.doubleValue() : fallback;
    }

    /**
     * Config fields are expected to hold Supplier instances whose get yields the option value; a
     * null config or field, a non-Supplier value or an exception gives null, so the typed getters
     * use their fallback.
     */
    private static Object getSupplierValue(Object config, Field field) {
        if (config == null || field == null) {
            return null;
        }
        try {
            Object supplier = field.get(config);
            return supplier instanceof Supplier<?> typedSupplier ? typedSupplier.get() : null;
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    /**
     * Draws one textured quad at (x, y) of the given size in the current pose; u and v pick the
     * texture region and alpha sets the white tint's opacity.
     */
    private static void renderIcon(
            ResourceLocation icon,
            PoseStack poseStack,
            int x,
            int y,
            int width,
            int height,
            float u0,
            float u1,
            float v0,
            float v1,
            float alpha
    ) {
        Matrix4f matrix = poseStack.last().pose();
        Lighting.setupForFlatItems();
        // Blur and mipmapping are turned off so the small pixel-art icon stays sharp when scaled.
        Minecraft.getInstance().getTextureManager().getTexture(icon).setFilter(false, false);
        RenderSystem.setShaderTexture(0, icon);
        RenderSystem.setShader(GameRenderer::getPositionTexColorShader);
        BufferBuilder builder = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR);
        // The four corners are emitted bottom-left, bottom-right, top-right, top-left. Because
        // four vertices are always added, buildOrThrow always has a quad to draw.
        builder.addVertex(matrix, x, y + height, 0.0F).setUv(u0, v1).setColor(1.0F, 1.0F, 1.0F, alpha);
        builder.addVertex(matrix, x + width, y + height, 0.0F).setUv(u1, v1).setColor(1.0F, 1.0F, 1.0F, alpha);
        builder.addVertex(matrix, x + width, y, 0.0F).setUv(u1, v0).setColor(1.0F, 1.0F, 1.0F, alpha);
        builder.addVertex(matrix, x, y, 0.0F).setUv(u0, v0).setColor(1.0F, 1.0F, 1.0F, alpha);
        BufferUploader.drawWithShader(builder.buildOrThrow());
    }
}
