/*
 * Lets the player pick which guild title to display, or none, from a grid of options drawn on a
 * fixed panel texture. Both render and mouseClicked rebuild the option list from the local
 * player's guild member and title data. Both then place each entry with optionCell inside the same
 * clipped text area, so what is drawn and what is clickable match. Clicking an option sends the
 * choice to the server and returns to the parent screen; the back button returns without sending
 * anything. leftPos and topPos are set in init, and every absolute rectangle is derived from them.
 */
package com.elnovan.client.screen;

import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildTitleData;
import com.elnovan.data.GuildTitleFormatter;
import com.elnovan.network.SetGuildTitlePayload;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

public class GuildTitleSettingsScreen extends Screen {
    /**
     * The panel and the back-button hover art both come from this one 256×256 sheet; the panel is
     * its top-left 138×175 region.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/other_panel.png");
    private static final int TEXTURE_SIZE = 256;
    private static final int IMAGE_WIDTH = 138;
    private static final int IMAGE_HEIGHT = 175;

    /**
     * Rect corners are inclusive and relative to the panel's top-left; absolute() shifts them onto
     * the screen. The hover source is the same 19×11 size as the button, so the overlay is drawn
     * unscaled.
     */
    private static final Rect BACK_BUTTON = new Rect(10, 11, 28, 21);
    private static final Rect BACK_BUTTON_HOVER_SRC = new Rect(2, 177, 20, 187);
    /**
     * An inclusive 107×131 region. With two 51-pixel columns and 12-pixel rows, ten rows fit, so
     * at most twenty options are drawn or clickable, the disable entry included.
     */
    private static final Rect TEXT_AREA = new Rect(16, 29, 122, 159);

    private static final int OPTION_COLUMNS = 2;
    private static final int OPTION_ROW_HEIGHT = 12;
    private static final int OPTION_COLUMN_GAP = 4;

    private static final int TEXT_COLOR = 0xFF2B2118;
    private static final int HOVER_TEXT_COLOR = 0xFF5F2416;
    private static final int SELECTED_TEXT_COLOR = 0xFF8A351D;

    private final Screen parent;

    private int leftPos;
    private int topPos;

    public GuildTitleSettingsScreen(Screen parent) {
        super(Component.empty());
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Recomputed on every init, such as after a window resize, so hit tests follow the panel.
        leftPos = (width - IMAGE_WIDTH) / 2;
        topPos = (height - IMAGE_HEIGHT) / 2;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(TEXTURE, leftPos, topPos, 0, 0f, 0f, IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        renderBackButton(graphics, mouseX, mouseY);
        renderTitleOptions(graphics, mouseX, mouseY);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderBackButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // The button itself is part of the panel art; only its hover highlight is drawn here.
        if (!isMouseOver(mouseX, mouseY, absolute(BACK_BUTTON))) {
            return;
        }
        graphics.blit(TEXTURE, leftPos + BACK_BUTTON.left(), topPos + BACK_BUTTON.top(),
                BACK_BUTTON.width(), BACK_BUTTON.height(),
                BACK_BUTTON_HOVER_SRC.left(), BACK_BUTTON_HOVER_SRC.top(),
                BACK_BUTTON_HOVER_SRC.width(), BACK_BUTTON_HOVER_SRC.height(),
                TEXTURE_SIZE, TEXTURE_SIZE);
    }

    private void renderTitleOptions(GuiGraphics graphics, int mouseX, int mouseY) {
        List<TitleOption> options = titleOptions();
        Rect area = absoluteTextArea();
        // Adds 1 because Rect bounds are inclusive while the scissor's max edges are exclusive.
        // The finally block stops the scissor from leaking into later drawing, even on the early
        // return.
        graphics.enableScissor(area.left(), area.top(), area.right() + 1, area.bottom() + 1);
        try {
            for (int i = 0; i < options.size(); i++) {
                Rect cell = optionCell(i);
                // Cells fill row by row, so the first cell that overruns the area ends the list;
                // mouseClicked uses the same cut-off.
                if (cell.bottom() > area.bottom()) {
                    return;
                }
                renderOption(graphics, options.get(i), cell, mouseX, mouseY);
            }
        } finally {
            graphics.disableScissor();
        }
    }

    private void renderOption(GuiGraphics graphics, TitleOption option, Rect cell, int mouseX, int mouseY) {
        Component text = option.text();
        int textWidth = font.width(text);
        // Skipping zero-width text also keeps the division below from producing infinity.
        if (textWidth <= 0) {
            return;
        }

        boolean hovered = isMouseOver(mouseX, mouseY, cell);
        // Shrinks long text to fit the cell with a 1-pixel margin per side, but never enlarges it
        // and never goes below 0.35. Example: a 98-pixel label in a 51-pixel cell gets 49 / 98 =
        // 0.5.
        float fitScale = Math.min(1.0F, Math.max(0.35F, (cell.width() - 2.0F) / textWidth));
        float scale = fitScale * (hovered ? hoverScale() : 1.0F);
        float scaledWidth = textWidth * scale;
        float scaledHeight = font.lineHeight * scale;
        // Centring on the scaled size makes the hover pulse grow around the cell's middle.
        float drawX = cell.left() + (cell.width() - scaledWidth) / 2.0F;
        float drawY = cell.top() + (cell.height() - scaledHeight) / 2.0F;
        int color = hovered ? HOVER_TEXT_COLOR : option.selected() ? SELECTED_TEXT_COLOR : TEXT_COLOR;

        // Translating and then scaling draws the string at the origin, scaled about its own
        // top-left corner. Popping the pose restores the matrix for the next option.
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(drawX, drawY, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && isMouseOver(mouseX, mouseY, absolute(BACK_BUTTON))) {
            returnToParent();
            ScreenHelper.clicked();
            return true;
        }
        if (button == 0) {
            List<TitleOption> options = titleOptions();
            for (int i = 0; i < options.size(); i++) {
                Rect cell = optionCell(i);
                if (cell.bottom() > absoluteTextArea().bottom()) {
                    break;
                }
                if (isMouseOver(mouseX, mouseY, cell)) {
                    TitleOption option = options.get(i);
                    // The disable entry has an empty title, so clicking it sends the disable
                    // payload instead of a title.
                    PacketDistributor.sendToServer(option.title()
                            .map(SetGuildTitlePayload::new)
                            .orElseGet(SetGuildTitlePayload::disable));
                    returnToParent();
                    ScreenHelper.clicked();
                    return true;
                }
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        returnToParent();
    }

    private List<TitleOption> titleOptions() {
        // With no player, only the disable entry is built, and it shows as selected.
        Optional<String> currentTitle = Optional.empty();
        List<String> titles = new ArrayList<>();
        if (minecraft != null && minecraft.player != null) {
            GuildMemberData memberData = minecraft.player.getData(GuildAttachments.GUILD_MEMBER);
            GuildTitleData titleData = minecraft.player.getData(GuildAttachments.GUILD_TITLES);
            // The current title is normalised before comparing. If it is not among the known
            // titles, it is appended at the end so it still appears.
            currentTitle = memberData.title().flatMap(GuildTitleData::normalizeTitle);
            titles.addAll(titleData.titles());
            currentTitle.ifPresent(title -> GuildTitleData.normalizeTitle(title)
                    .filter(value -> !titles.contains(value))
                    .ifPresent(titles::add));
        }

        List<TitleOption> options = new ArrayList<>();
        options.add(new TitleOption(
                Component.translatable("screen.elnovan.title.disable"),
                Optional.empty(),
                currentTitle.isEmpty()));
        for (String title : titles) {
            options.add(new TitleOption(
                    GuildTitleFormatter.format(title),
                    Optional.of(title),
                    currentTitle.filter(title::equals).isPresent()));
        }
        return options;
    }

    private Rect optionCell(int index) {
        Rect area = absoluteTextArea();
        // The area is 107 wide, so each column is (107 - 4) / 2 = 51 pixels. Index 3 lands in
        // column 1, row 1, at area.left + 55 and area.top + 12.
        int cellWidth = (area.width() - OPTION_COLUMN_GAP) / OPTION_COLUMNS;
        int column = index % OPTION_COLUMNS;
        int row = index / OPTION_COLUMNS;
        int x = area.left() + column * (cellWidth + OPTION_COLUMN_GAP);
        int y = area.top() + row * OPTION_ROW_HEIGHT;
        return new Rect(x, y, x + cellWidth - 1, y + OPTION_ROW_HEIGHT - 1);
    }

    private Rect absoluteTextArea() {
        return absolute(TEXT_AREA);
    }

    private Rect absolute(Rect rect) {
        return new Rect(leftPos + rect.left(), topPos + rect.top(), leftPos + rect.right(), topPos + rect.bottom());
    }

    private float hoverScale() {
        double seconds = Util.getMillis() / 1000.0D;
        // sin(4πt) repeats every half second, so the hover scale swings between 0.92 and 1.08
        // twice per second.
        return 1.0F + (float) (Math.sin(seconds * Math.PI * 4.0D) * 0.08D);
    }

    private void returnToParent() {
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    /**
     * Left empty so the world stays undimmed and unblurred behind the panel.
     */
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
        // Inclusive on all four edges, matching Rect's inclusive corners.
        return mouseX >= rect.left() && mouseX <= rect.right() && mouseY >= rect.top() && mouseY <= rect.bottom();
    }

    /**
     * text is what is drawn and title is what is sent; title is empty only for the disable entry.
     */
    private record TitleOption(Component text, Optional<String> title, boolean selected) {
    }

    /**
     * Corners are inclusive, hence the +1 in width and height.
     */
    private record Rect(int left, int top, int right, int bottom) {
        int width() {
            return right - left + 1;
        }

        int height() {
            return bottom - top + 1;
        }
    }
}
