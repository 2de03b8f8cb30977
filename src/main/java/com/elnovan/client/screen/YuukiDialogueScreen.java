/*
 * tick reveals the current line one character per tick. advance, called from left clicks and the
 * Space and Enter keys, first completes a half-typed line, then moves to the next line, and
 * finishes after the last one. The completed and released flags ensure at most one packet goes to
 * the server for this dialogue: a completion, a close, or none when another screen takes over. In
 * guild menu mode the script never moves past its line; once that line is fully shown, the option
 * buttons take over. The player's hideGui option is forced on in init and put back in removed.
 */
package com.elnovan.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.elnovan.dialogue.GuildDialogue;
import com.elnovan.network.CloseDialoguePayload;
import com.elnovan.network.CompleteDialoguePayload;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

/**
 * A cutscene-style dialogue box. It plays {@link GuildDialogue}s as a
 * typewriter, advancing line-by-line on click or key press.
 *
 * <p>When the script ends it either hands off to the Join List, or reports
 * completion to the server and closes. In guild menu mode it instead offers
 * the shop, the task board, or leaving. Closing it early releases the
 * server-side dialogue lock.
 */
public class YuukiDialogueScreen extends Screen {

    /** Characters revealed per tick — a quick, comfortable typewriter. */
    private static final int CHARS_PER_TICK = 1;

    /**
     * Colours below full alpha only show through because fillTransparent enables blending; the
     * panel's 0x66 is about 40% opacity.
     */
    private static final int PANEL_COLOR = 0x6616161A; // transparent dialogue panel
    private static final int BORDER_COLOR = 0x80323238;
    private static final int NAME_COLOR = 0xFFE0B043; // speaker name
    private static final int TEXT_COLOR = 0xFFE8E8E8; // spoken line
    private static final int HINT_COLOR = 0xFF8A8A8A; // "continue" prompt
    private static final int LETTERBOX_COLOR = 0xFF000000;
    /**
     * About 0.6 seconds at the standard 20 ticks per second.
     */
    private static final int LETTERBOX_ANIMATION_TICKS = 12;
    private static final int OPTION_PANEL_COLOR = 0xAA16161A;
    private static final int OPTION_HOVER_COLOR = 0x66323238;
    /**
     * The three stacked buttons take 3 × 18 + 2 × 5 = 64 pixels of height.
     */
    private static final int OPTION_WIDTH = 112;
    private static final int OPTION_HEIGHT = 18;
    private static final int OPTION_GAP = 5;

    private final ResourceLocation dialogueId;
    private final int entityId;
    private final GuildDialogue dialogue;
    private final boolean handoffToJoinList;
    private final boolean showGuildOptions;
    /**
     * Null for screens built by the public constructors; only guildMenu supplies it.
     */
    private final Supplier<Screen> guildTaskBoardFactory;

    /**
     * The constructor's clamp and advance, which only steps while a later line exists, keep this
     * within the script.
     */
    private int lineIndex = 0;
    /**
     * Counts characters of the current line's resolved text; reset to 0 on each new line.
     */
    private int revealed = 0;
    /**
     * Read only by the letterbox animation.
     */
    private int screenTicks = 0;
    /**
     * completed means the completion packet was sent. released means no close packet is needed any
     * more, because one was sent or another screen took over.
     */
    private boolean completed = false;
    private boolean released = false;
    /**
     * True while previousHideGui holds the player's own setting, which has not yet been restored.
     */
    private boolean capturedHideGui = false;
    private boolean previousHideGui = false;

    public YuukiDialogueScreen(ResourceLocation dialogueId, int entityId, GuildDialogue dialogue) {
        this(dialogueId, entityId, dialogue, 0, true);
    }

    /**
     * @param startLineIndex the line to start on, clamped to the script
     */
    public YuukiDialogueScreen(ResourceLocation dialogueId, int entityId, GuildDialogue dialogue,
                               int startLineIndex, boolean handoffToJoinList) {
        this(dialogueId, entityId, dialogue, startLineIndex, handoffToJoinList, false, null);
    }

    private YuukiDialogueScreen(ResourceLocation dialogueId, int entityId, GuildDialogue dialogue,
                                int startLineIndex, boolean handoffToJoinList,
                                boolean showGuildOptions, Supplier<Screen> guildTaskBoardFactory) {
        super(Component.literal("Yuuki Kagurazaka"));
        this.dialogueId = dialogueId;
        this.entityId = entityId;
        this.dialogue = dialogue;
        this.handoffToJoinList = handoffToJoinList;
        this.showGuildOptions = showGuildOptions;
        this.guildTaskBoardFactory = guildTaskBoardFactory;
        // Example: a start of 9 with five lines becomes 4. An empty script keeps 0; it is never
        // read, because every path that reaches currentLine checks for emptiness first.
        this.lineIndex = dialogue.lines().isEmpty()
                ? 0
                : Mth.clamp(startLineIndex, 0, dialogue.lines().size() - 1);
    }

    public static YuukiDialogueScreen guildMenu(ResourceLocation dialogueId, int entityId,
                                                GuildDialogue dialogue, Supplier<Screen> guildTaskBoardFactory) {
        return new YuukiDialogueScreen(dialogueId, entityId, dialogue, 0, false, true, guildTaskBoardFactory);
    }

    @Override
    protected void init() {
        super.init();
        // init can run more than once, such as on resize. applyCinematicHideGui ignores repeat
        // calls so the saved setting is not overwritten with the forced value.
        applyCinematicHideGui();
    }

    private GuildDialogue.Line currentLine() {
        return dialogue.lines().get(lineIndex);
    }

    private boolean isLineFullyRevealed() {
        // The emptiness test short-circuits before currentText would index an empty list.
        return dialogue.lines().isEmpty() || revealed >= currentText().length();
    }

    @Override
    public void tick() {
        super.tick();
        screenTicks++;
        if (!dialogue.lines().isEmpty() && !isLineFullyRevealed()) {
            // Capped at the text length; a 40-character line takes 40 ticks, or 2 seconds.
            revealed = Math.min(currentText().length(), revealed + CHARS_PER_TICK);
        }
    }

    /** Next step or skip-to-finish: fast-forward a typing line, else next line / finish. */
    private void advance() {
        if (dialogue.lines().isEmpty()) {
            finishDialogue();
            return;
        }
        if (!isLineFullyRevealed()) {
            revealed = currentText().length();
        } else if (showGuildOptions) {
            // Once the line is shown, steps do nothing in guild menu mode, leaving the choice to
            // the option buttons.
            return;
        } else if (lineIndex < dialogue.lines().size() - 1) {
            lineIndex++;
            revealed = 0;
        } else {
            finishDialogue();
        }
    }

    /**
     * Finish the script: hand off to the Join List, or report completion to
     * the server and close.
     */
    private void finishDialogue() {
        if (handoffToJoinList) {
            // Marks the lock released without a packet, so this screen sends no close packet for
            // it afterwards.
            released = true;
            minecraft.setScreen(new AdventurerGuildJoinListScreen(dialogueId, entityId));
            return;
        }
        // Guards against a second completion packet if this runs again before the screen is gone.
        if (!completed) {
            completed = true;
            released = true;
            PacketDistributor.sendToServer(new CompleteDialoguePayload(dialogueId, entityId));
        }
        minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        // Closing early, for example with Escape, sends one close packet. Nothing is sent after
        // completion or after another screen took over.
        if (!completed && !released) {
            released = true;
            PacketDistributor.sendToServer(new CloseDialoguePayload(entityId));
        }
        super.onClose();
    }

    @Override
    public void removed() {
        // Runs whenever the screen is taken down, so the HUD setting comes back whether the script
        // finished, was closed or was handed off.
        restoreHideGui();
        super.removed();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // The option buttons get the first chance at a left click. Any other left click,
            // inside or outside the panel, steps the dialogue and is always consumed.
            if (showGuildOptions && isLineFullyRevealed() && handleGuildOptionClick(mouseX, mouseY)) {
                return true;
            }
            advance();
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space / Enter / numpad-Enter all step the dialogue.
        if (keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            advance();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Present the dialogue like a cutscene: darken the edges only.
        // The character itself stays clearly visible, and the world keeps moving.
        renderLetterbox(g);

        Font font = this.font;
        // Panel: bottom-center, inset from the screen edges for a readable width.
        int panelW = Math.min(320, width - 32);
        int panelH = 78;
        int panelX = (width - panelW) / 2;
        // Example: a 300×240 screen gives a 268-wide panel at x 16, with its top at 240 - 78 - 18
        // = 144.
        int panelY = height - panelH - 18;
        int textX = panelX + 12;
        int textW = panelW - 24;
        int textY = panelY + 10;

        // Translucent panel with a one-pixel border.
        fillTransparent(g, panelX - 1, panelY - 1, panelX + panelW + 1, panelY + panelH + 1, BORDER_COLOR);
        fillTransparent(g, panelX, panelY, panelX + panelW, panelY + panelH, PANEL_COLOR);

        // Speaker name, then the word-wrapped line (typewriter-truncated).
        if (!dialogue.lines().isEmpty()) {
            GuildDialogue.Line line = currentLine();
            g.drawString(font, speakerComponent(line), textX, textY, NAME_COLOR, false);
            // Truncation works on the resolved string, so a translation key is localised first;
            // this matches the length that tick and currentText use.
            String text = textComponent(line).getString();
            String shown = text.substring(0, Math.min(revealed, text.length()));
            // Wrapping runs every frame on the partial text, so a growing word moves to the next
            // line once it passes textW.
            List<FormattedCharSequence> wrapped = font.split(Component.literal(shown), textW);
            int ty = textY + font.lineHeight + 4;
            for (FormattedCharSequence seq : wrapped) {
                g.drawString(font, seq, textX, ty, TEXT_COLOR, false);
                ty += font.lineHeight + 1;
            }
        }

        // Continue hint, bottom-right; hidden while the guild options are shown.
        Component hint = Component.translatable(isLineFullyRevealed()
                ? "screen.elnovan.dialogue.next"
                : "screen.elnovan.dialogue.skip");
        if (!showGuildOptions) {
            g.drawString(font, hint, panelX + panelW - font.width(hint) - 8,
                    panelY + panelH - font.lineHeight - 6, HINT_COLOR, false);
        }

        if (showGuildOptions && isLineFullyRevealed()) {
            renderGuildOptions(g, mouseX, mouseY);
        }
    }

    private void renderGuildOptions(GuiGraphics graphics, int mouseX, int mouseY) {
        int panelX = guildOptionPanelX();
        int panelY = guildOptionPanelY();
        renderGuildOption(graphics, mouseX, mouseY, panelX, panelY,
                Component.translatable("screen.elnovan.dialogue.option.shop"));
        renderGuildOption(graphics, mouseX, mouseY, panelX, panelY + OPTION_HEIGHT + OPTION_GAP,
                Component.translatable("screen.elnovan.dialogue.option.tasks"));
        renderGuildOption(graphics, mouseX, mouseY, panelX, panelY + (OPTION_HEIGHT + OPTION_GAP) * 2,
                Component.translatable("screen.elnovan.dialogue.option.none"));
    }

    private void renderGuildOption(GuiGraphics graphics, int mouseX, int mouseY,
                                   int x, int y, Component text) {
        // Uses the same rectangles that handleGuildOptionClick tests, so the highlighted button is
        // the one a click hits.
        boolean hovered = isMouseOver(mouseX, mouseY, x, y, OPTION_WIDTH, OPTION_HEIGHT);
        fillTransparent(graphics, x, y, x + OPTION_WIDTH, y + OPTION_HEIGHT,
                hovered ? OPTION_HOVER_COLOR : OPTION_PANEL_COLOR);
        graphics.drawString(font, text, x + 7,
                y + (OPTION_HEIGHT - font.lineHeight) / 2, TEXT_COLOR, false);
    }

    /**
     * Tests the buttons in drawn order. It returns false when none was hit, and the caller then
     * falls back to advance, which does nothing in this state.
     */
    private boolean handleGuildOptionClick(double mouseX, double mouseY) {
        int panelX = guildOptionPanelX();
        int panelY = guildOptionPanelY();
        if (isMouseOver(mouseX, mouseY, panelX, panelY, OPTION_WIDTH, OPTION_HEIGHT)) {
            // The shop takes over from the dialogue, so the lock is marked released without a
            // close packet.
            released = true;
            if (minecraft != null) {
                minecraft.setScreen(new GuildShopScreen(entityId));
            }
            return true;
        }
        if (isMouseOver(mouseX, mouseY, panelX, panelY + OPTION_HEIGHT + OPTION_GAP,
                OPTION_WIDTH, OPTION_HEIGHT)) {
            released = true;
            if (minecraft != null && guildTaskBoardFactory != null) {
                minecraft.setScreen(guildTaskBoardFactory.get());
            }
            return true;
        }
        if (isMouseOver(mouseX, mouseY, panelX, panelY + (OPTION_HEIGHT + OPTION_GAP) * 2,
                OPTION_WIDTH, OPTION_HEIGHT)) {
            // Leaving is the only option that sends the close packet before shutting the screen.
            releaseDialogueLock();
            if (minecraft != null) {
                minecraft.setScreen(null);
            }
            return true;
        }
        return false;
    }

    private int guildOptionPanelX() {
        return width - OPTION_WIDTH - 18;
    }

    private int guildOptionPanelY() {
        // Centres the 64-pixel stack vertically; at height 240 the first button starts at (240 -
        // 64) / 2 = 88.
        return (height - (OPTION_HEIGHT * 3 + OPTION_GAP * 2)) / 2;
    }

    private void releaseDialogueLock() {
        if (!released) {
            released = true;
            PacketDistributor.sendToServer(new CloseDialoguePayload(entityId));
        }
    }

    private void renderLetterbox(GuiGraphics graphics) {
        // Each bar is 12% of the screen height, but at least 28 pixels; at height 480 that is
        // round(57.6) = 58.
        int barHeight = Math.max(28, Math.round(height * 0.12F));
        // Adding the partial tick makes the bars slide smoothly between ticks; the clamp holds
        // them at full size after 12 ticks.
        float progress = Mth.clamp(
                (screenTicks + minecraft.getTimer().getGameTimeDeltaPartialTick(false)) / LETTERBOX_ANIMATION_TICKS,
                0.0F,
                1.0F
        );
        // Ease-out quadratic, so the bars slow as they finish. Example: progress 0.5 gives 1 -
        // 0.25 = 0.75 of the full height.
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        // At least 1 pixel, so a sliver shows even on the first frame.
        int animatedHeight = Math.max(1, Math.round(barHeight * eased));
        fillTransparent(graphics, 0, 0, width, animatedHeight, LETTERBOX_COLOR);
        fillTransparent(graphics, 0, height - animatedHeight, width, height, LETTERBOX_COLOR);
    }

    private void applyCinematicHideGui() {
        if (minecraft == null || capturedHideGui) {
            return;
        }
        previousHideGui = minecraft.options.hideGui;
        capturedHideGui = true;
        minecraft.options.hideGui = true;
    }

    private void restoreHideGui() {
        if (minecraft == null || !capturedHideGui) {
            return;
        }
        // Clearing the flag makes a second removed call do nothing, and lets a later init capture
        // again.
        minecraft.options.hideGui = previousHideGui;
        capturedHideGui = false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Keep the world fully visible; the letterbox is the only background.
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // A gameplay cutscene must not blur the 3D world.
    }

    @Override
    public boolean isPauseScreen() {
        return false; // Pure presentation — the world should not freeze behind it.
    }

    /** The text currently being (typewriter-)revealed, for bounds checks. */
    private String currentText() {
        return textComponent(currentLine()).getString();
    }

    /** A filled rect drawn with blending enabled, so translucent colors show the world behind. */
    private static void fillTransparent(GuiGraphics graphics, int minX, int minY, int maxX, int maxY, int color) {
        // The unsigned shift keeps alpha within 0..255 when the top bit is set. For example, 0x80
        // becomes 128 / 255 ≈ 0.5.
        float alpha = (color >>> 24) / 255.0F;
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // Taking the current pose makes the quad follow any transform on the graphics stack.
        Matrix4f matrix = graphics.pose().last().pose();
        Tesselator tesselator = RenderSystem.renderThreadTesselator();
        // Blending lets alpha mix with the world. It is switched off again at the end so later
        // drawing is unaffected.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // One quad with corners bottom-left, bottom-right, top-right, top-left.
        builder.addVertex(matrix, minX, maxY, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, maxX, maxY, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, maxX, minY, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, minX, minY, 0.0F).setColor(red, green, blue, alpha);
        BufferUploader.drawWithShader(builder.build());
        RenderSystem.disableBlend();
    }

    /** Speaker as a {@link Component}: localized when it is a key, plain otherwise. */
    private Component speakerComponent(GuildDialogue.Line line) {
        return line.speakerTranslatable()
                ? Component.translatable(line.speaker())
                : Component.literal(line.speaker());
    }

    /** Spoken text as a {@link Component}: localized when it is a key, plain otherwise. */
    private Component textComponent(GuildDialogue.Line line) {
        return line.textTranslatable()
                ? Component.translatable(line.text())
                : Component.literal(line.text());
    }

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Right and bottom edges are exclusive, so a button covers exactly width × height pixels.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }
}
