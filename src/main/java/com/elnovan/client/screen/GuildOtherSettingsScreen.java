/*
 * Draws a fixed panel texture with a back button and wrapped text paragraphs, clipped to a text
 * area. The screen remembers the screen it came from. A back click or close returns there, or
 * closes the GUI when no parent was given. Content is copied at construction into an unmodifiable
 * list.
 */
package com.elnovan.client.screen;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuildOtherSettingsScreen extends Screen {
    /**
     * A 256-square texture: the panel uses its top-left 138 by 175 pixels, and the back button's
     * hover art lies below, starting at y 177.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/other_panel.png");
    private static final int TEXTURE_SIZE = 256;
    private static final int IMAGE_WIDTH = 138;
    private static final int IMAGE_HEIGHT = 175;
    /**
     * Rect corners are inclusive, so the back button spans 19 by 11 pixels.
     */
    private static final Rect BACK_BUTTON = new Rect(10, 11, 28, 21);
    private static final Rect BACK_BUTTON_HOVER_SRC = new Rect(2, 177, 20, 187);
    /**
     * With inclusive corners, the text area is 107 pixels wide and 131 tall.
     */
    private static final Rect TEXT_AREA = new Rect(16, 29, 122, 159);
    private static final int TEXT_COLOR = 0xFF2B2118;

    private final Screen parent;
    private final List<Component> content;
    private int leftPos;
    private int topPos;

    public GuildOtherSettingsScreen() {
        this(null, List.of());
    }

    public GuildOtherSettingsScreen(@Nullable Screen parent) {
        this(parent, List.of());
    }

    public GuildOtherSettingsScreen(@Nullable Screen parent, @Nullable Component content) {
        this(parent, content == null ? List.of() : List.of(content));
    }

    public GuildOtherSettingsScreen(@Nullable Screen parent, List<Component> content) {
        super(Component.empty());
        this.parent = parent;
        // A null list becomes empty, and a non-null list is copied, so later changes by the caller
        // are not shown.
        this.content = content == null ? List.of() : List.copyOf(content);
    }

    @Override
    protected void init() {
        // Centres the panel; this is recomputed on each init, so it follows window resizes.
        this.leftPos = (this.width - IMAGE_WIDTH) / 2;
        this.topPos = (this.height - IMAGE_HEIGHT) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0.0F, 0.0F, IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        this.renderBackButton(graphics, mouseX, mouseY);
        this.renderContent(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderBackButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // Nothing is drawn over the back button unless the mouse is over it.
        if (!this.isMouseOver(mouseX, mouseY, BACK_BUTTON)) {
            return;
        }

        // Copies the hover region, which has the same size as the button, onto the button's screen
        // position.
        graphics.blit(TEXTURE,
                this.leftPos + BACK_BUTTON.left(),
                this.topPos + BACK_BUTTON.top(),
                BACK_BUTTON.width(),
                BACK_BUTTON.height(),
                BACK_BUTTON_HOVER_SRC.left(),
                BACK_BUTTON_HOVER_SRC.top(),
                BACK_BUTTON_HOVER_SRC.width(),
                BACK_BUTTON_HOVER_SRC.height(),
                TEXTURE_SIZE,
                TEXTURE_SIZE);
    }

    private void renderContent(GuiGraphics graphics) {
        if (this.content.isEmpty()) {
            return;
        }

        int x = this.leftPos + TEXT_AREA.left();
        int y = this.topPos + TEXT_AREA.top();
        // Adding 1 turns the inclusive right and bottom corners into the exclusive bounds that
        // enableScissor takes.
        int right = this.leftPos + TEXT_AREA.right() + 1;
        int bottom = this.topPos + TEXT_AREA.bottom() + 1;
        // The scissor clips text at the area's edges, and the finally block releases it even after
        // the early return.
        graphics.enableScissor(x, y, right, bottom);
        try {
            int drawY = y;
            for (Component paragraph : this.content) {
                for (FormattedCharSequence line : this.font.split(paragraph, TEXT_AREA.width())) {
                    // Stops at the first line that would cross the bottom, dropping all remaining
                    // lines and paragraphs instead of scrolling.
                    if (drawY + this.font.lineHeight > bottom) {
                        return;
                    }

                    graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                    drawY += this.font.lineHeight + 1;
                }
                // Lines are 1 pixel apart, and paragraphs get 2 extra pixels between them.
                drawY += 2;
            }
        } finally {
            graphics.disableScissor();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && this.isMouseOver(mouseX, mouseY, BACK_BUTTON)) {
            this.returnToParent();
            ScreenHelper.clicked();
            return true;
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Closing leads back to the parent rather than out of the GUI whenever a parent exists.
        this.returnToParent();
    }

    private void returnToParent() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    private boolean isMouseOver(double mouseX, double mouseY, Rect rect) {
        // Inclusive on every edge, matching the Rect corners; with BACK_BUTTON, x from leftPos +
        // 10 through leftPos + 28 counts as a hit.
        return mouseX >= this.leftPos + rect.left()
                && mouseX <= this.leftPos + rect.right()
                && mouseY >= this.topPos + rect.top()
                && mouseY <= this.topPos + rect.bottom();
    }

    private record Rect(int left, int top, int right, int bottom) {
        int width() {
            // Adds 1 because both corners are inclusive: left 10 and right 28 give 19.
            return this.right - this.left + 1;
        }

        int height() {
            return this.bottom - this.top + 1;
        }
    }
}
