/*
 * A client screen in which the player signs a join form with the mouse, presses a confirm button,
 * watches a second signature get drawn in and a seal get stamped, and then sees the form fly away
 * before a follow-up dialogue screen opens. The mouse handlers collect strokes in form-local
 * pixels while the stage is SIGN. tick() advances a stage machine, SIGN then WAIT then EXIT_GROW,
 * EXIT_SHAKE and EXIT_SHRINK, and render() reads the stage and its counters, adding partialTick so
 * motion between ticks is smooth. The strokes go to the server once, when the second signature
 * finishes animating. Closing the screen with onClose before the final dialogue opens sends a
 * close-dialogue payload instead.
 */
package com.elnovan.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.dialogue.GuildDialogue;
import com.elnovan.network.CloseDialoguePayload;
import com.elnovan.network.SaveGuildSignaturePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;

/**
 * Every Rect constant is in form-local pixels, offset by leftPos and topPos when drawn, and its
 * right and bottom edges are inclusive.
 */
public class AdventurerGuildJoinListScreen extends Screen {
    /**
     * Chosen by currentTexture when the selected language starts with "zh_" or when no client
     * instance is set.
     */
    private static final ResourceLocation ZH_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "elnovan",
            "textures/gui/adventurer_guild_join_list.png"
    );
    private static final ResourceLocation EN_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "elnovan",
            "textures/gui/adventurer_guild_join_list_en.png"
    );

    /**
     * Size of the whole sheet, passed to blit so texture coordinates map one to one onto sheet
     * pixels; the form fills the top-left 136x180 area and the sprites sit in rows below it, from
     * y 189 down.
     */
    private static final int TEXTURE_SIZE = 256;
    private static final int FORM_WIDTH = 136;
    private static final int FORM_HEIGHT = 180;

    /**
     * Multiplied into the panel's fade alpha, so the sheet is always slightly see-through, even
     * when fully shown.
     */
    private static final float SHEET_ALPHA = 0.9F;
    /**
     * The unhovered confirm button blinks between these two alphas; hovering pins it at full
     * alpha.
     */
    private static final float BUTTON_IDLE_ALPHA_MIN = 0.52F;
    private static final float BUTTON_IDLE_ALPHA_MAX = 1.0F;
    /**
     * Length of the left-to-right reveal of the second signature, counted by
     * guildmasterSigningTicks.
     */
    private static final int SIGNATURE_ANIMATION_TICKS = 14;
    /**
     * Stage lengths in ticks: WAIT lasts 20, then the exit takes 4 + 10 + 6 = 20 more.
     */
    private static final int POST_SIGN_WAIT_TICKS = 20;
    private static final int EXIT_GROW_TICKS = 4;
    private static final int EXIT_SHAKE_TICKS = 10;
    private static final int EXIT_SHRINK_TICKS = 6;
    /**
     * Scale reached at the end of EXIT_GROW, held through EXIT_SHAKE, and the starting point of
     * EXIT_SHRINK.
     */
    private static final float EXIT_GROW_SCALE = 1.1F;
    private static final float EXIT_SHAKE_ANGLE_DEGREES = 5.0F;

    /**
     * After signing, the second signature pulses over a 16-tick cycle made of four 4-tick linear
     * ramps, so it dips to low alpha twice per cycle.
     */
    private static final float SIGNATURE_PULSE_ALPHA_LOW = 0.45F;
    private static final float SIGNATURE_PULSE_ALPHA_HIGH = 1.0F;
    private static final int SIGNATURE_PULSE_CYCLE_TICKS = 16;
    /**
     * The player's empty signature box breathes on a slower 56-tick sine cycle between these
     * alphas.
     */
    private static final float SIGNATURE_BOX_PULSE_ALPHA_LOW = 0.30F;
    private static final float SIGNATURE_BOX_PULSE_ALPHA_HIGH = 1.0F;
    private static final int SIGNATURE_BOX_PULSE_CYCLE_TICKS = 56;
    private static final int SIGNATURE_BOX_FILL_RGB = 0xF0E3B8;
    private static final int SIGNATURE_BOX_BORDER_RGB = 0x5C3A20;
    private static final int SIGNATURE_BOX_HIGHLIGHT_RGB = 0xF8EDC9;

    /**
     * Inclusive bounds, so the box is 56 - 5 + 1 = 52 pixels wide and 101 - 76 + 1 = 26 tall.
     */
    private static final Rect PLAYER_SIGNATURE = new Rect(5, 76, 56, 101);
    private static final Rect CONFIRM_BUTTON = new Rect(55, 116, 81, 128);
    /**
     * The destination is 36x12 while the source sprite is 56x18, so the second signature is drawn
     * shrunk.
     */
    private static final Rect GUILDMASTER_SIGNATURE_DST = new Rect(99, 148, 134, 159);
    private static final Rect GUILDMASTER_SIGNATURE_SRC = new Rect(79, 189, 134, 206);
    /**
     * Source and destination are both 71x59, so the seal is drawn unscaled; its destination
     * overlaps the player's signature box, so it lands on top of the strokes.
     */
    private static final Rect SEAL_SRC = new Rect(2, 189, 72, 247);
    private static final Rect SEAL_DST = new Rect(9, 62, 79, 120);
    private static final Rect BUTTON_SRC = new Rect(86, 214, 112, 226);

    /**
     * Strokes in press order, each a run of form-local points; a new one starts on every left
     * press inside the signature box.
     */
    private final List<Stroke> strokes = new ArrayList<>();
    private final ResourceLocation dialogueId;
    private final int entityId;

    /**
     * Non-null only between a left press inside the box and the next left release; drags extend
     * it.
     */
    private Stroke activeStroke;
    /**
     * Recomputed on every release from the total point count, and it gates the confirm button.
     */
    private boolean playerSignatureCompleted;
    /**
     * True from the confirm click until the reveal finishes; guildmasterSigned then stays true and
     * blocks any further input.
     */
    private boolean guildmasterSigning;
    private boolean guildmasterSigned;
    private int guildmasterSigningTicks;
    private Stage stage = Stage.SIGN;
    private int waitTicks;
    private int exitTicks;

    private int leftPos;
    private int topPos;
    /**
     * Set before switching to the final dialogue, so onClose no longer sends the close payload.
     */
    private boolean closingTransitionStarted;
    private boolean enteredFinalDialogue;
    /**
     * Makes sure the signature is sent to the server at most once.
     */
    private boolean signatureSaved;
    /**
     * Ticks since the screen opened; it drives the button blink and both pulse effects.
     */
    private int screenTick;

    public AdventurerGuildJoinListScreen(ResourceLocation dialogueId, int entityId) {
        super(Component.literal("Adventurer Guild Join List"));
        this.dialogueId = dialogueId;
        this.entityId = entityId;
    }

    @Override
    protected void init() {
        // Centers the form, e.g. a 480-wide screen gives (480 - 136) / 2 = 172; this runs again on
        // resize, so drawn strokes stay in place because they are stored relative to it.
        this.leftPos = (this.width - FORM_WIDTH) / 2;
        this.topPos = (this.height - FORM_HEIGHT) / 2;
    }

    @Override
    public void tick() {
        super.tick();
        this.screenTick++;

        // On the tick the counter reaches 14 it is clamped there, the signature is saved and the
        // stage moves to WAIT.
        if (this.guildmasterSigning && !this.guildmasterSigned) {
            this.guildmasterSigningTicks++;
            if (this.guildmasterSigningTicks >= SIGNATURE_ANIMATION_TICKS) {
                this.guildmasterSigningTicks = SIGNATURE_ANIMATION_TICKS;
                this.guildmasterSigning = false;
                this.guildmasterSigned = true;
                this.savePlayerSignature();
                this.stage = Stage.WAIT;
                this.waitTicks = 0;
                this.exitTicks = 0;
            }
        }

        // This check runs on the same tick that WAIT was entered, so that tick already counts as
        // the first of the 20 wait ticks.
        if (this.stage == Stage.WAIT && this.guildmasterSigned) {
            this.waitTicks++;
            if (this.waitTicks >= POST_SIGN_WAIT_TICKS) {
                this.stage = Stage.EXIT_GROW;
                this.exitTicks = 0;
            }
        } else if (this.stage == Stage.EXIT_GROW) {
            this.exitTicks++;
            if (this.exitTicks >= EXIT_GROW_TICKS) {
                this.stage = Stage.EXIT_SHAKE;
                this.exitTicks = 0;
            }
        } else if (this.stage == Stage.EXIT_SHAKE) {
            this.exitTicks++;
            if (this.exitTicks >= EXIT_SHAKE_TICKS) {
                this.stage = Stage.EXIT_SHRINK;
                this.exitTicks = 0;
                // The sound plays once, as the form starts shrinking.
                this.playExitDing();
            }
        } else if (this.stage == Stage.EXIT_SHRINK) {
            this.exitTicks++;
            // The stage stays EXIT_SHRINK after the switch, so tick could keep running; the flag
            // keeps setScreen from being called again.
            if (this.exitTicks >= EXIT_SHRINK_TICKS && !this.enteredFinalDialogue) {
                this.enteredFinalDialogue = true;
                // Must be set before setScreen, so that closing this screen does not also tell the
                // server that the dialogue was closed.
                this.closingTransitionStarted = true;
                if (this.minecraft != null) {
                    this.minecraft.setScreen(new YuukiDialogueScreen(
                            this.dialogueId,
                            this.entityId,
                            createFinalDialogue(),
                            0,
                            false
                    ));
                }
            }
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Defaults apply to SIGN and WAIT: full size, opaque, upright and unlifted.
        float panelScale = 1.0F;
        float panelAlpha = 1.0F;
        float centerX = this.leftPos + FORM_WIDTH / 2.0F;
        float centerY = this.topPos + FORM_HEIGHT / 2.0F;
        float lift = 0.0F;
        float rotationDegrees = 0.0F;

        if (this.stage == Stage.EXIT_GROW) {
            // Ease-out curve; at progress 0.5 eased is 0.75, giving scale 1.075 and a lift of 6
            // pixels.
            float progress = Mth.clamp((this.exitTicks + partialTick) / EXIT_GROW_TICKS, 0.0F, 1.0F);
            float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
            panelScale = Mth.lerp(eased, 1.0F, EXIT_GROW_SCALE);
            lift = 8.0F * eased;
        } else if (this.stage == Stage.EXIT_SHAKE) {
            float progress = Mth.clamp((this.exitTicks + partialTick) / EXIT_SHAKE_TICKS, 0.0F, 1.0F);
            panelScale = EXIT_GROW_SCALE;
            lift = 8.0F;
            // sin(progress * 4π) makes two full swings over the stage, and the last factor shrinks
            // the amplitude from 5 degrees to 3.75 by the end; at progress 0.125 the angle is
            // about 4.84 degrees.
            rotationDegrees = (float) Math.sin(progress * Math.PI * 4.0D)
                    * EXIT_SHAKE_ANGLE_DEGREES
                    * (1.0F - progress * 0.25F);
        } else if (this.stage == Stage.EXIT_SHRINK) {
            float progress = Mth.clamp((this.exitTicks + partialTick) / EXIT_SHRINK_TICKS, 0.0F, 1.0F);
            // Ease-in curve; at progress 0.5 eased is 0.25, so scale is 0.825, alpha 0.5 and lift
            // 8 + 4.5 = 12.5.
            float eased = progress * progress;
            panelScale = Mth.lerp(eased, EXIT_GROW_SCALE, 0.0F);
            panelAlpha = 1.0F - progress;
            lift = 8.0F + 18.0F * eased;
        }

        graphics.pose().pushPose();
        try {
            float pivotX = centerX;
            // The pivot is the top-center of the lifted and scaled panel, so the shake swings the
            // form as if it hung from its top edge.
            float pivotY = centerY - lift - (panelScale * FORM_HEIGHT) / 2.0F;
            graphics.pose().translate(pivotX, pivotY, 0.0F);
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(rotationDegrees));
            graphics.pose().translate(-pivotX, -pivotY, 0.0F);

            // Lifts the panel and scales it about its center; the rotation is pushed first, so it
            // acts on the panel after these steps.
            graphics.pose().translate(centerX, centerY - lift, 0.0F);
            graphics.pose().scale(panelScale, panelScale, 1.0F);
            graphics.pose().translate(-centerX, -centerY, 0.0F);

            // Draw order sets layering: the sheet first, then the box and strokes, then the second
            // signature and seal, with the button last.
            this.renderPanel(graphics, panelAlpha);
            this.renderSignatureBox(graphics, panelAlpha, partialTick);
            this.renderSignature(graphics, panelAlpha);
            this.renderGuildmasterSignature(graphics, mouseX, mouseY, panelAlpha, partialTick);
            this.renderConfirmButton(graphics, mouseX, mouseY, panelAlpha, partialTick);
        } finally {
            graphics.pose().popPose();
        }
    }

    private void renderPanel(GuiGraphics graphics, float alpha) {
        // Shader color is global state and must be reset afterwards, or every later draw would
        // inherit this alpha.
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, SHEET_ALPHA * alpha);
        graphics.blit(
                currentTexture(),
                this.leftPos,
                this.topPos,
                0,
                0.0F,
                0.0F,
                FORM_WIDTH,
                FORM_HEIGHT,
                TEXTURE_SIZE,
                TEXTURE_SIZE
        );
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private void renderSignatureBox(GuiGraphics graphics, float panelAlpha, float partialTick) {
        // The box is shown only while the player can still sign.
        if (this.guildmasterSigning || this.guildmasterSigned) {
            return;
        }

        int left = this.leftPos + PLAYER_SIGNATURE.left();
        int top = this.topPos + PLAYER_SIGNATURE.top();
        // The +1 turns the inclusive Rect edges into the exclusive right and bottom edges that
        // fill expects.
        int right = this.leftPos + PLAYER_SIGNATURE.right() + 1;
        int bottom = this.topPos + PLAYER_SIGNATURE.bottom() + 1;

        float pulseAlpha = this.getSignatureBoxPulseAlpha(partialTick);
        float idleAlpha = this.playerSignatureCompleted ? 0.48F : pulseAlpha;
        // With panelAlpha 1 and a completed signature (idle 0.48), this gives fill 16, border
        // round(124 * 0.48) = 60 and highlight 41.
        int fillAlpha = Math.round(34.0F * panelAlpha * idleAlpha);
        int borderAlpha = Math.round((this.playerSignatureCompleted ? 124 : 210) * panelAlpha * idleAlpha);
        int highlightAlpha = Math.round(86.0F * panelAlpha * idleAlpha);

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // An inset fill, four 1-pixel border edges, then a single highlight row two pixels inside
        // the top.
        graphics.fill(left + 1, top + 1, right - 1, bottom - 1, argb(fillAlpha, SIGNATURE_BOX_FILL_RGB));
        graphics.fill(left, top, right, top + 1, argb(borderAlpha, SIGNATURE_BOX_BORDER_RGB));
        graphics.fill(left, bottom - 1, right, bottom, argb(borderAlpha, SIGNATURE_BOX_BORDER_RGB));
        graphics.fill(left, top, left + 1, bottom, argb(borderAlpha, SIGNATURE_BOX_BORDER_RGB));
        graphics.fill(right - 1, top, right, bottom, argb(borderAlpha, SIGNATURE_BOX_BORDER_RGB));
        graphics.fill(left + 2, top + 2, right - 2, top + 3, argb(highlightAlpha, SIGNATURE_BOX_HIGHLIGHT_RGB));
        RenderSystem.disableBlend();
    }

    private void renderConfirmButton(GuiGraphics graphics, int mouseX, int mouseY, float panelAlpha, float partialTick) {
        // Visible only in SIGN, after at least two points exist and before confirmation.
        if (!this.playerSignatureCompleted || this.guildmasterSigning || this.guildmasterSigned || this.stage != Stage.SIGN) {
            return;
        }

        int buttonX = this.leftPos + CONFIRM_BUTTON.left();
        int buttonY = this.topPos + CONFIRM_BUTTON.top();
        int buttonWidth = CONFIRM_BUTTON.width();
        int buttonHeight = CONFIRM_BUTTON.height();
        boolean hovered = this.isMouseOver(mouseX, mouseY, buttonX, buttonY, buttonWidth, buttonHeight);
        // A sine of screenTick * 0.45 radians repeats about every 14 ticks and is mapped from
        // -1..1 onto 0.52..1.
        float blinkAlpha = hovered
                ? 1.0F
                : Mth.lerp(
                (float) ((Math.sin((this.screenTick + partialTick) * 0.45F) + 1.0D) * 0.5D),
                BUTTON_IDLE_ALPHA_MIN,
                BUTTON_IDLE_ALPHA_MAX
        );

        // Hover grows the 27x13 button to 29x14; the offsets are (27 - 29) / 2 = -1 and (13 - 14)
        // / 2 = 0, since integer division truncates toward zero.
        float scale = hovered ? 1.08F : 1.0F;
        int drawWidth = Math.round(buttonWidth * scale);
        int drawHeight = Math.round(buttonHeight * scale);
        int drawX = buttonX + (buttonWidth - drawWidth) / 2;
        int drawY = buttonY + (buttonHeight - drawHeight) / 2;

        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, blinkAlpha * panelAlpha);
        graphics.blit(
                currentTexture(),
                drawX,
                drawY,
                drawWidth,
                drawHeight,
                BUTTON_SRC.left(),
                BUTTON_SRC.top(),
                BUTTON_SRC.width(),
                BUTTON_SRC.height(),
                TEXTURE_SIZE,
                TEXTURE_SIZE
        );
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    /**
     * Only consecutive points of the same stroke are joined, so strokes never connect to each
     * other and a single-point stroke draws nothing.
     */
    private void renderSignature(GuiGraphics graphics, float panelAlpha) {
        for (Stroke stroke : this.strokes) {
            List<Point> points = stroke.points();
            for (int i = 1; i < points.size(); i++) {
                Point prev = points.get(i - 1);
                Point current = points.get(i);
                drawLine(
                        graphics,
                        this.leftPos + prev.x(),
                        this.topPos + prev.y(),
                        this.leftPos + current.x(),
                        this.topPos + current.y(),
                        argb(Math.round(255.0F * panelAlpha), 29, 23, 18)
                );
            }
        }
    }

    private void renderGuildmasterSignature(GuiGraphics graphics, int mouseX, int mouseY, float panelAlpha, float partialTick) {
        if (!this.guildmasterSigning && !this.guildmasterSigned) {
            return;
        }

        int targetX = this.leftPos + GUILDMASTER_SIGNATURE_DST.left();
        int targetY = this.topPos + GUILDMASTER_SIGNATURE_DST.top();
        int targetWidth = GUILDMASTER_SIGNATURE_DST.width();
        int targetHeight = GUILDMASTER_SIGNATURE_DST.height();
        int sourceWidth = GUILDMASTER_SIGNATURE_SRC.width();
        int sourceHeight = GUILDMASTER_SIGNATURE_SRC.height();
        // Reveals from the left; at tick 7 of 14 the clip is ceil(36 * 0.5) = 18 pixels wide, and
        // at tick 0 it is still 1 pixel wide.
        int visibleWidth = this.guildmasterSigned
                ? targetWidth
                : Math.max(1, Math.min(targetWidth, (int) Math.ceil(targetWidth * (guildmasterSigningTicks / (double) SIGNATURE_ANIMATION_TICKS))));
        float scale = 1.0F;
        int drawWidth = Math.max(1, Math.round(targetWidth * scale));
        int drawHeight = Math.max(1, Math.round(targetHeight * scale));
        int drawX = targetX + (targetWidth - drawWidth) / 2;
        int drawY = targetY + (targetHeight - drawHeight) / 2;

        // Clipping is needed only while the reveal is running; once signed, the whole sprite is
        // drawn.
        boolean needsScissor = !this.guildmasterSigned;
        if (needsScissor) {
            graphics.enableScissor(targetX, targetY, targetX + visibleWidth, targetY + targetHeight);
        }
        try {
            // The pulse starts only once signing is complete; during the reveal the signature
            // fades only with the panel.
            float signatureAlpha = this.guildmasterSigned
                    ? this.getGuildmasterSignatureAlpha(partialTick) * panelAlpha
                    : panelAlpha;
            renderScaledGuildmasterSignature(graphics, drawX, drawY, drawWidth, drawHeight, sourceWidth, sourceHeight, signatureAlpha);
        } finally {
            if (needsScissor) {
                graphics.disableScissor();
            }
        }

        // Drawn after the strokes, so the seal covers them.
        if (this.guildmasterSigned) {
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, panelAlpha);
            graphics.blit(
                    currentTexture(),
                    this.leftPos + SEAL_DST.left(),
                    this.topPos + SEAL_DST.top(),
                    SEAL_DST.width(),
                    SEAL_DST.height(),
                    SEAL_SRC.left(),
                    SEAL_SRC.top(),
                    SEAL_SRC.width(),
                    SEAL_SRC.height(),
                    TEXTURE_SIZE,
                    TEXTURE_SIZE
            );
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Signing input is taken only from the left button during SIGN, and before confirmation;
        // everything else goes to the default handling.
        if (button != 0 || this.stage != Stage.SIGN) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (this.guildmasterSigning || this.guildmasterSigned) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        int localX = this.toLocalX(mouseX);
        int localY = this.toLocalY(mouseY);
        if (PLAYER_SIGNATURE.contains(localX, localY)) {
            // The first point is stored at once, so a plain click with no drag yields a one-point
            // stroke.
            this.activeStroke = new Stroke();
            this.activeStroke.add(localX, localY);
            this.strokes.add(this.activeStroke);
            return true;
        }

        // Confirming only starts the reveal; tick() finishes it and saves the signature.
        if (this.playerSignatureCompleted && this.isConfirmButtonHovered(mouseX, mouseY)) {
            this.guildmasterSigning = true;
            this.guildmasterSigningTicks = 0;
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0 || this.activeStroke == null || this.stage != Stage.SIGN || this.guildmasterSigning || this.guildmasterSigned) {
            return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }

        int localX = this.toLocalX(mouseX);
        int localY = this.toLocalY(mouseY);
        // Points outside the box are dropped but the stroke stays active, so re-entering the box
        // joins a straight segment from the last point inside it.
        if (PLAYER_SIGNATURE.contains(localX, localY)) {
            this.activeStroke.add(localX, localY);
        }
        // Consumes the drag even when the pointer is outside the box.
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (button == 0 && this.activeStroke != null) {
            this.activeStroke = null;
            // A tap that adds a single point can complete the signature when combined with an
            // earlier stroke.
            this.playerSignatureCompleted = this.hasPlayerSignature();
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    /**
     * Left empty so no dimming or blur is drawn behind the form and the world stays visible.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public void onClose() {
        if (!this.closingTransitionStarted) {
            this.closingTransitionStarted = true;
            PacketDistributor.sendToServer(new CloseDialoguePayload(this.entityId));
        }
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the form is open.
        return false;
    }

    private boolean hasPlayerSignature() {
        // Counts points across all strokes, so two separate taps count, as does one drag across
        // two distinct pixels.
        return this.strokes.stream().mapToInt(stroke -> stroke.points().size()).sum() >= 2;
    }

    private void savePlayerSignature() {
        if (this.signatureSaved) {
            return;
        }
        this.signatureSaved = true;
        PacketDistributor.sendToServer(new SaveGuildSignaturePayload(this.createSignatureData()));
    }

    private GuildSignatureData createSignatureData() {
        // Flattens the strokes into x, y pairs; e.g. strokes [(6,80),(7,81)] and [(9,90)] become
        // [6, 80, 7, 81, -1, -1, 9, 90], and -1 cannot collide with a real point because
        // Rect.contains admits only x from 5 and y from 76.
        List<Integer> points = new ArrayList<>();
        for (Stroke stroke : this.strokes) {
            // Skipping empty strokes keeps two separator pairs from ever appearing side by side.
            if (stroke.points().isEmpty()) {
                continue;
            }
            // A (-1, -1) pair separates consecutive strokes
            if (!points.isEmpty()) {
                points.add(-1);
                points.add(-1);
            }
            for (Point point : stroke.points()) {
                points.add(point.x());
                points.add(point.y());
            }
        }
        return new GuildSignatureData(points);
    }

    private boolean isConfirmButtonHovered(double mouseX, double mouseY) {
        int buttonX = this.leftPos + CONFIRM_BUTTON.left();
        int buttonY = this.topPos + CONFIRM_BUTTON.top();
        return this.isMouseOver(mouseX, mouseY, buttonX, buttonY, CONFIRM_BUTTON.width(), CONFIRM_BUTTON.height());
    }

    /**
     * Steps along the longer axis and rounds the other; (0,0) to (3,1) takes 3 steps and fills
     * (0,0), (1,0), (2,1) and (3,1).
     */
    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        // Without this, steps = 0 would divide by zero when both ends are the same pixel.
        if (steps == 0) {
            this.fillPixel(graphics, x1, y1, color);
            return;
        }

        for (int i = 0; i <= steps; i++) {
            float progress = i / (float) steps;
            int x = Math.round(x1 + (x2 - x1) * progress);
            int y = Math.round(y1 + (y2 - y1) * progress);
            this.fillPixel(graphics, x, y, color);
        }
    }

    /**
     * Draws a 1x1 quad through the current pose matrix, so each pixel follows the panel's lift,
     * scale and rotation; each call is a separate draw.
     */
    private void fillPixel(GuiGraphics graphics, int x, int y, int color) {
        Matrix4f matrix = graphics.pose().last().pose();
        // The unsigned shift keeps the alpha byte from being sign-extended when alpha exceeds 127.
        float alpha = (color >>> 24) / 255.0F;
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;

        Tesselator tesselator = RenderSystem.renderThreadTesselator();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, x, y + 1, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + 1, y + 1, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x + 1, y, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, x, y, 0.0F).setColor(red, green, blue, alpha);
        BufferUploader.drawWithShader(builder.build());
        RenderSystem.disableBlend();
    }

    private int toLocalX(double mouseX) {
        // Flooring before the subtraction maps every fractional mouse position inside a pixel to
        // that pixel.
        return (int) Math.floor(mouseX) - this.leftPos;
    }

    private int toLocalY(double mouseY) {
        return (int) Math.floor(mouseY) - this.topPos;
    }

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // A half-open test; with the width from Rect.width() it matches the inclusive Rect edges,
        // e.g. local x 55 up to 81 for the button.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void playExitDing() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0F));
        }
    }

    private void renderScaledGuildmasterSignature(
            GuiGraphics graphics,
            int drawX,
            int drawY,
            int drawWidth,
            int drawHeight,
            int sourceWidth,
            int sourceHeight,
            float alpha
    ) {
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(drawX, drawY, 0.0F);
            // A full-size source blit is shrunk by 36/56 on x and 12/18 on y to fit the
            // destination.
            graphics.pose().scale((float) drawWidth / sourceWidth, (float) drawHeight / sourceHeight, 1.0F);
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, alpha);
            graphics.blit(
                    currentTexture(),
                    0,
                    0,
                    GUILDMASTER_SIGNATURE_SRC.left(),
                    GUILDMASTER_SIGNATURE_SRC.top(),
                    sourceWidth,
                    sourceHeight,
                    TEXTURE_SIZE,
                    TEXTURE_SIZE
            );
        } finally {
            graphics.pose().popPose();
            // Restores full color after popping, including when blit throws.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private ResourceLocation currentTexture() {
        if (this.minecraft == null) {
            return ZH_TEXTURE;
        }

        // Compares the selected language code in lower case, so e.g. "zh_cn" and "zh_tw" both pick
        // the first texture.
        String language = this.minecraft.getLanguageManager().getSelected().toLowerCase(Locale.ROOT);
        return language.startsWith("zh_") ? ZH_TEXTURE : EN_TEXTURE;
    }

    private float getGuildmasterSignatureAlpha(float partialTick) {
        // With a 16-tick cycle each segment is 4 ticks; at cycleProgress 6 the second branch gives
        // lerp(0.5, 1.0, 0.45) = 0.725.
        float cycleProgress = (this.screenTick + partialTick) % SIGNATURE_PULSE_CYCLE_TICKS;
        float segment = SIGNATURE_PULSE_CYCLE_TICKS / 4.0F;

        if (cycleProgress < segment) {
            return Mth.lerp(cycleProgress / segment, SIGNATURE_PULSE_ALPHA_LOW, SIGNATURE_PULSE_ALPHA_HIGH);
        }
        if (cycleProgress < segment * 2.0F) {
            return Mth.lerp((cycleProgress - segment) / segment, SIGNATURE_PULSE_ALPHA_HIGH, SIGNATURE_PULSE_ALPHA_LOW);
        }
        if (cycleProgress < segment * 3.0F) {
            return Mth.lerp((cycleProgress - segment * 2.0F) / segment, SIGNATURE_PULSE_ALPHA_LOW, SIGNATURE_PULSE_ALPHA_HIGH);
        }
        return Mth.lerp((cycleProgress - segment * 3.0F) / segment, SIGNATURE_PULSE_ALPHA_HIGH, SIGNATURE_PULSE_ALPHA_LOW);
    }

    private float getSignatureBoxPulseAlpha(float partialTick) {
        // The -π/2 phase shift makes each cycle start and end at the low alpha; at progress 0.5
        // the sine is 1, giving full alpha.
        float progress = ((this.screenTick + partialTick) % SIGNATURE_BOX_PULSE_CYCLE_TICKS) / (float) SIGNATURE_BOX_PULSE_CYCLE_TICKS;
        float wave = (float) ((Math.sin(progress * Math.PI * 2.0D - Math.PI / 2.0D) + 1.0D) * 0.5D);
        return Mth.lerp(wave, SIGNATURE_BOX_PULSE_ALPHA_LOW, SIGNATURE_BOX_PULSE_ALPHA_HIGH);
    }

    /**
     * A single line referenced by translation keys, which is all the next screen shows.
     */
    private static GuildDialogue createFinalDialogue() {
        return new GuildDialogue(List.of(
                new GuildDialogue.Line(
                        "dialogue.elnovan.speaker.yuuki",
                        "dialogue.elnovan.yuuki_intro.final_thanks",
                        true,
                        true
                )
        ));
    }

    /**
     * Masks each channel to 8 bits before packing, so out-of-range values cannot spill into a
     * neighboring channel.
     */
    private static int argb(int alpha, int red, int green, int blue) {
        return ((alpha & 0xFF) << 24)
                | ((red & 0xFF) << 16)
                | ((green & 0xFF) << 8)
                | (blue & 0xFF);
    }

    private static int argb(int alpha, int rgb) {
        // Replaces the top byte with alpha; e.g. argb(60, 0x5C3A20) is 0x3C5C3A20.
        return ((alpha & 0xFF) << 24) | (rgb & 0x00FFFFFF);
    }

    /**
     * Listed in the order tick() moves through them; SIGN is the only stage that takes input.
     */
    private enum Stage {
        SIGN,
        WAIT,
        EXIT_GROW,
        EXIT_SHAKE,
        EXIT_SHRINK
    }

    /**
     * Both contains and the size methods treat right and bottom as inclusive.
     */
    private record Rect(int left, int top, int right, int bottom) {
        private boolean contains(int x, int y) {
            return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
        }

        private int width() {
            return this.right - this.left + 1;
        }

        private int height() {
            return this.bottom - this.top + 1;
        }
    }

    private record Point(int x, int y) {
    }

    private record Stroke(List<Point> points) {
        private Stroke() {
            this(new ArrayList<>());
        }

        private void add(int x, int y) {
            // Repeated drag events inside the same pixel add nothing, so a click with no movement
            // leaves exactly one point.
            if (this.points.isEmpty() || !this.points.getLast().equals(new Point(x, y))) {
                this.points.add(new Point(x, y));
            }
        }
    }
}
