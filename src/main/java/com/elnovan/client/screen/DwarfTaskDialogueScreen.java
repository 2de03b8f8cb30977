/*
 * Plays a cinematic dwarf task dialogue. Letterbox bars slide in, the line types out one character
 * per tick, and once it is fully shown two options appear at the right. The line text and the
 * primary option both come from the payload's mode. Clicking the primary option sends the matching
 * action to the server and closes the screen. init hides the HUD, and removed restores it and
 * tells the server the dialogue ended, so those two must stay paired.
 */
package com.elnovan.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.elnovan.data.GuildTaskTime;
import com.elnovan.network.CloseDialoguePayload;
import com.elnovan.network.DwarfTaskActionPayload;
import com.elnovan.network.OpenDwarfTaskDialoguePayload;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class DwarfTaskDialogueScreen extends Screen {
    /**
     * A 60-character line takes 60 ticks to reveal at this rate.
     */
    private static final int CHARS_PER_TICK = 1;
    /**
     * Colours are ARGB; the 0x66 alpha makes the panel see-through, because fillTransparent draws
     * with blending.
     */
    private static final int PANEL_COLOR = 0x6616161A;
    private static final int BORDER_COLOR = 0x80323238;
    private static final int NAME_COLOR = 0xFFE0B043;
    private static final int TEXT_COLOR = 0xFFE8E8E8;
    private static final int HINT_COLOR = 0xFF8A8A8A;
    private static final int LETTERBOX_COLOR = 0xFF000000;
    /**
     * Ticks the letterbox bars take to reach full height.
     */
    private static final int LETTERBOX_ANIMATION_TICKS = 12;

    private static final int OPTION_PANEL_COLOR = 0xAA16161A;
    private static final int OPTION_HOVER_COLOR = 0x66323238;
    private static final int OPTION_WIDTH = 112;
    private static final int OPTION_HEIGHT = 18;
    private static final int OPTION_GAP = 5;

    private final OpenDwarfTaskDialoguePayload payload;
    /**
     * Number of characters of the line currently shown; tick caps it at the text length.
     */
    private int revealed = 0;
    private int screenTicks = 0;
    /**
     * capturedHideGui marks that previousHideGui holds a saved value. This stops a second init
     * from overwriting the saved setting with the already forced true.
     */
    private boolean capturedHideGui = false;
    private boolean previousHideGui = false;

    public DwarfTaskDialogueScreen(OpenDwarfTaskDialoguePayload payload) {
        super(Component.literal(payload.speakerName()));
        this.payload = payload;
    }

    @Override
    protected void init() {
        super.init();
        this.applyCinematicHideGui();
    }

    @Override
    public void tick() {
        super.tick();
        this.screenTicks++;

        // The length is taken from the formatted text, so arguments such as the remaining time
        // count toward the reveal.
        String text = this.dialogueText().getString();
        if (this.revealed < text.length()) {
            this.revealed = Math.min(text.length(), this.revealed + CHARS_PER_TICK);
        }
    }

    @Override
    public void removed() {
        // Sent on every removal, whether through an option, default key handling or another screen
        // replacing this one.
        PacketDistributor.sendToServer(new CloseDialoguePayload(this.payload.entityId()));
        this.restoreHideGui();
        super.removed();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button drives the dialogue; other buttons get default handling.
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        // The first click completes the line instead of choosing an option, so it cannot hit
        // options that are not drawn yet.
        if (!this.isLineFullyRevealed()) {
            this.revealed = this.dialogueText().getString().length();
            return true;
        }

        if (this.handleOptionClick(mouseX, mouseY)) {
            return true;
        }

        // Left clicks are consumed even when they miss both options.
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Space, Enter or keypad Enter skips the typewriter reveal
        if ((keyCode == GLFW.GLFW_KEY_SPACE || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) && !this.isLineFullyRevealed()) {
            this.revealed = this.dialogueText().getString().length();
            return true;
        }

        // Other keys, and these keys once the line is complete, fall through to default handling.
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderLetterbox(graphics);

        Font font = this.font;
        // The panel is at most 340 wide and keeps 16 pixels of margin on each side; for example, a
        // width of 300 gives 268.
        int panelWidth = Math.min(340, this.width - 32);
        int panelHeight = 90;
        int panelX = (this.width - panelWidth) / 2;
        int panelY = this.height - panelHeight - 18;
        int textX = panelX + 12;
        int textWidth = panelWidth - 24;
        int cursorY = panelY + 10;

        fillTransparent(graphics, panelX - 1, panelY - 1, panelX + panelWidth + 1, panelY + panelHeight + 1, BORDER_COLOR);
        fillTransparent(graphics, panelX, panelY, panelX + panelWidth, panelY + panelHeight, PANEL_COLOR);

        graphics.drawString(font, Component.literal(this.payload.speakerName()), textX, cursorY, NAME_COLOR, false);
        cursorY += font.lineHeight + 4;

        String text = this.dialogueText().getString();
        // Only the revealed prefix is wrapped, so a partly typed word can jump to the next line
        // once it no longer fits.
        String shown = text.substring(0, Math.min(this.revealed, text.length()));
        List<FormattedCharSequence> wrapped = font.split(Component.literal(shown), textWidth);
        for (FormattedCharSequence seq : wrapped) {
            graphics.drawString(font, seq, textX, cursorY, TEXT_COLOR, false);
            cursorY += font.lineHeight + 1;
        }

        // Options appear only after the full reveal; until then a skip hint sits in the panel's
        // bottom-right corner.
        if (this.isLineFullyRevealed()) {
            this.renderOptions(graphics, mouseX, mouseY);
        } else {
            Component hint = Component.translatable("screen.elnovan.dialogue.skip");
            graphics.drawString(font, hint, panelX + panelWidth - font.width(hint) - 8, panelY + panelHeight - font.lineHeight - 6, HINT_COLOR, false);
        }
    }

    private Component dialogueText() {
        // Each mode passes its own arguments to its translation key. GUILD_MAP_REWARD reuses
        // offerKey with no arguments, so it ignores the counts and the time.
        String remaining = GuildTaskTime.formatCommissionDayDurationText(this.payload.remainingTicks());
        return switch (this.payload.mode()) {
            case OFFER -> Component.translatable(this.payload.offerKey(), this.payload.requiredCount(), remaining);
            case ACTIVE -> Component.translatable(this.payload.activeKey(), this.payload.heldCount(), this.payload.requiredCount(), remaining);
            case READY -> Component.translatable(this.payload.readyKey(), this.payload.requiredCount(), remaining);
            case GUILD_MAP_REWARD -> Component.translatable(this.payload.offerKey());
        };
    }

    private void renderOptions(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = this.optionPanelX();
        int y = this.optionPanelY();
        Component primary = switch (this.payload.mode()) {
            case OFFER -> Component.translatable("screen.elnovan.dwarf_task.option.accept");
            case ACTIVE -> Component.translatable("screen.elnovan.dwarf_task.option.wait");
            case READY -> Component.translatable("screen.elnovan.dwarf_task.option.submit");
            case GUILD_MAP_REWARD -> Component.translatable("screen.elnovan.dwarf_task.option.claim_map");
        };

        // The primary option is greyed out and unclickable while the task is ACTIVE; the second
        // option is always enabled.
        this.renderOption(graphics, mouseX, mouseY, x, y, primary, this.payload.mode() != OpenDwarfTaskDialoguePayload.Mode.ACTIVE);
        this.renderOption(graphics, mouseX, mouseY, x, y + OPTION_HEIGHT + OPTION_GAP,
                Component.translatable("screen.elnovan.dialogue.option.none"), true);
    }

    private void renderOption(GuiGraphics graphics, int mouseX, int mouseY, int x, int y, Component text, boolean enabled) {
        // Disabled options never show the hover colour.
        boolean hovered = enabled && this.isMouseOver(mouseX, mouseY, x, y, OPTION_WIDTH, OPTION_HEIGHT);
        fillTransparent(graphics, x, y, x + OPTION_WIDTH, y + OPTION_HEIGHT, hovered ? OPTION_HOVER_COLOR : OPTION_PANEL_COLOR);
        // Text is centred vertically; with a line height of 9, (18 - 9) / 2 places it 4 pixels
        // down.
        graphics.drawString(this.font, text, x + 7, y + (OPTION_HEIGHT - this.font.lineHeight) / 2, enabled ? TEXT_COLOR : HINT_COLOR, false);
    }

    private boolean handleOptionClick(double mouseX, double mouseY) {
        int x = this.optionPanelX();
        int y = this.optionPanelY();

        // Uses the same ACTIVE check as renderOptions, so the ACTIVE branch of the switch below is
        // never reached through this path.
        if (this.payload.mode() != OpenDwarfTaskDialoguePayload.Mode.ACTIVE && this.isMouseOver(mouseX, mouseY, x, y, OPTION_WIDTH, OPTION_HEIGHT)) {
            DwarfTaskActionPayload.Action action = switch (this.payload.mode()) {
                case OFFER -> DwarfTaskActionPayload.Action.ACCEPT;
                case READY -> DwarfTaskActionPayload.Action.SUBMIT;
                case GUILD_MAP_REWARD -> DwarfTaskActionPayload.Action.CLAIM_GUILD_MAP;
                case ACTIVE -> throw new IllegalStateException("Active dwarf task option should be disabled");
            };
            // The action is sent before closing. Closing then triggers removed, which also sends
            // CloseDialoguePayload.
            PacketDistributor.sendToServer(new DwarfTaskActionPayload(action, this.payload.entityId()));
            if (this.minecraft != null) {
                this.minecraft.setScreen(null);
            }
            return true;
        }

        // The second slot sits one option height plus the gap below the first, and it only closes
        // the screen.
        if (this.isMouseOver(mouseX, mouseY, x, y + OPTION_HEIGHT + OPTION_GAP, OPTION_WIDTH, OPTION_HEIGHT)) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(null);
            }
            return true;
        }

        return false;
    }

    private int optionPanelX() {
        // Options hug the right edge with an 18-pixel margin.
        return this.width - OPTION_WIDTH - 18;
    }

    private int optionPanelY() {
        // Centres both options and the gap vertically: the block is 18 * 2 + 5 = 41 tall, so a
        // height of 240 gives y = 99.
        return (this.height - (OPTION_HEIGHT * 2 + OPTION_GAP)) / 2;
    }

    private boolean isLineFullyRevealed() {
        // Reformats the text on each call, so it matches the string used by tick and render.
        return this.revealed >= this.dialogueText().getString().length();
    }

    private void renderLetterbox(GuiGraphics graphics) {
        // The full bar is 12% of the screen height, with a minimum of 28; at a height of 240, 28.8
        // rounds to 29.
        int bar = Math.max(28, Math.round(this.height * 0.12F));
        // Adding the partial tick makes the bars move smoothly between ticks; progress reaches 1
        // after 12 ticks.
        float progress = Mth.clamp((this.screenTicks + this.minecraft.getTimer().getGameTimeDeltaPartialTick(false)) / LETTERBOX_ANIMATION_TICKS, 0.0F, 1.0F);
        // Ease-out so the bars slide in quickly and settle
        float eased = 1.0F - (1.0F - progress) * (1.0F - progress);
        // At progress 0.5, eased is 0.75, so a 29-pixel bar draws 22 pixels; the minimum of 1
        // keeps the bars visible from the first frame.
        int animatedBar = Math.max(1, Math.round(bar * eased));

        fillTransparent(graphics, 0, 0, this.width, animatedBar, LETTERBOX_COLOR);
        fillTransparent(graphics, 0, this.height - animatedBar, this.width, this.height, LETTERBOX_COLOR);
    }

    private void applyCinematicHideGui() {
        // The capturedHideGui guard keeps the original value when init runs again.
        if (this.minecraft == null || this.capturedHideGui) {
            return;
        }
        this.previousHideGui = this.minecraft.options.hideGui;
        this.capturedHideGui = true;
        this.minecraft.options.hideGui = true;
    }

    private void restoreHideGui() {
        if (this.minecraft == null || !this.capturedHideGui) {
            return;
        }
        // Restores the saved value rather than false, so a HUD the player had already hidden stays
        // hidden.
        this.minecraft.options.hideGui = this.previousHideGui;
        this.capturedHideGui = false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    private static void fillTransparent(GuiGraphics graphics, int minX, int minY, int maxX, int maxY, int color) {
        // The unsigned shift keeps alpha positive; 0xAA at the top gives 170 / 255, about 0.67,
        // instead of a negative value.
        float alpha = (color >>> 24) / 255.0F;
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        Matrix4f matrix = graphics.pose().last().pose();
        Tesselator tesselator = RenderSystem.renderThreadTesselator();

        // Draws one position-colour quad with blending on so partial alpha mixes with whatever is
        // behind, then turns blending off again.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        BufferBuilder builder = tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        builder.addVertex(matrix, minX, maxY, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, maxX, maxY, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, maxX, minY, 0.0F).setColor(red, green, blue, alpha);
        builder.addVertex(matrix, minX, minY, 0.0F).setColor(red, green, blue, alpha);
        BufferUploader.drawWithShader(builder.build());
        RenderSystem.disableBlend();
    }

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The bounds are half-open, so the right and bottom edges are excluded.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the dialogue.
        return false;
    }

}
