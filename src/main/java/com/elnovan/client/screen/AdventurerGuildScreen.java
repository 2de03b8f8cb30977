/*
 * Draws the adventurer guild profile panel: the player model, guild name, a two-column info panel,
 * a level bar, tab buttons and the player's stored signature. init centres the panel in
 * leftPos/topPos, and every draw and hit test adds those offsets to the Rect constants. render
 * draws the background texture first and then each piece over it. The info panel builds InfoEntry
 * rows and lays them out with drawSection and drawBodyLine, which shrink or scroll values that are
 * too wide. renderGuildInfoPanel also records where the title label sits each frame, and
 * mouseClicked reads that area to open the title settings; other clicks switch to the task, party
 * or main screens.
 */
package com.elnovan.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.elnovan.client.GuildPartyClient;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildMemberData;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.data.GuildTitleFormatter;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.registry.attribute.TensuraAttributes;
import io.github.manasmods.tensura.registry.entity.HumanEntityTypes;
import io.github.manasmods.tensura.storage.TensuraStorages;
import io.github.manasmods.tensura.util.EnergyHelper;
import io.github.manasmods.tensura.util.client.RenderHelper;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;

public class AdventurerGuildScreen extends Screen {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/adventurer_guild_gui.png");
    private static final ResourceLocation TASK_SYSTEM_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/task_system_tab.png");
    private static final ResourceLocation PARTY_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/party_tab.png");

    /**
     * The main texture is a 256×256 sheet whose top 256×163 band is the panel; the back button
     * hover sprite and the full level bar sit below that band, from row 165 down.
     */
    private static final int TEXTURE_SIZE = 256;
    /**
     * Each tab sheet holds two 24×21 frames side by side, normal at u 0 and hovered at u 24, which
     * is why the sheet is 48 wide.
     */
    private static final int TASK_SYSTEM_TAB_TEXTURE_WIDTH = 48;
    private static final int TASK_SYSTEM_TAB_TEXTURE_HEIGHT = 21;
    private static final int TASK_SYSTEM_TAB_WIDTH = 24;
    private static final int TASK_SYSTEM_TAB_HEIGHT = 21;
    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 163;

    /**
     * Rect corners are inclusive and are in the panel's own coordinates. Adding leftPos and topPos
     * gives screen positions, and a few Rects also name regions of the texture sheet.
     */
    private static final Rect PLAYER_MODEL = new Rect(7, 57, 62, 136);
    private static final Rect BACK_BUTTON = new Rect(9, 33, 27, 43);
    private static final Rect BACK_BUTTON_HOVER_SRC = new Rect(2, 165, 20, 175);
    private static final Rect TASK_BUTTON = new Rect(33, 2, 57, 23);
    private static final Rect PARTY_BUTTON = new Rect(59, 2, 83, 23);
    private static final Rect GUILD_NAME = new Rect(168, 29, 232, 45);
    /**
     * Also used as the texture source when the empty bar is drawn, so the bar is copied from the
     * same spot of the sheet that it covers on screen; 154×6 pixels.
     */
    private static final Rect GUILD_LEVEL_BAR = new Rect(77, 147, 230, 152);
    private static final Rect GUILD_LEVEL_BAR_FULL = new Rect(77, 166, 230, 171);
    private static final Rect GUILD_LEVEL_TEXT = new Rect(74, 156, 232, 163);
    private static final Rect PLAYER_SIGNATURE = new Rect(9, 142, 62, 153);
    private static final Rect INFO_PANEL = new Rect(73, 33, 232, 143);
    private static final int PANEL_PADDING_X = 4;
    private static final int PANEL_PADDING_TOP = 15;
    private static final int PANEL_COLUMN_GAP = 6;
    private static final int PANEL_SECTION_GAP = 4;
    private static final int PANEL_TITLE_LINE_HEIGHT = 11;
    private static final int PANEL_BODY_LINE_HEIGHT = 10;
    /**
     * Moves the basic section up 10 pixels. With four body lines it spans 11 + 4×10 = 51 pixels,
     * so starting at contentTop − 10 it ends at contentTop + 41. That is 4 pixels
     * (PANEL_SECTION_GAP) above the ability section, whose start is still computed from three
     * lines.
     */
    private static final int BASIC_INFO_Y_OFFSET =  -10;
    private static final int BASIC_INFO_ORIGINAL_BODY_LINES = 3;
    private static final int PANEL_LABEL_VALUE_GAP = 0;
    /**
     * A label may use all but this many pixels of its column, but its cap is never below 24; see
     * drawBodyLine.
     */
    private static final int PANEL_MIN_VALUE_WIDTH = 18;
    private static final float PANEL_TITLE_SCALE = 1.08F;
    /**
     * The smallest shrink factor allowed before a too-wide value switches to scrolling. Name and
     * title rows use the lower 0.2 instead.
     */
    private static final float PANEL_VALUE_MIN_SCALE = 0.35F;
    private static final float PANEL_NAME_TITLE_MIN_SCALE = 0.2F;
    /**
     * levelSummary shows OVER_COMPACT_DISPLAY_LIMIT instead of figures once either experience
     * value is above this; exactly 2000 still shows the numbers.
     */
    private static final long COMPACT_DISPLAY_LIMIT = 2000L;
    private static final String OVER_COMPACT_DISPLAY_LIMIT = "＞2000";

    /**
     * Top-left corner of the panel on screen, set by init; every Rect offset and hit test adds
     * these.
     */
    private int leftPos;
    private int topPos;
    /**
     * Screen rectangle of the title label, rewritten by renderGuildInfoPanel each frame and read
     * by mouseClicked. EMPTY has zero size, so before the first render, or with no player, no
     * click matches it.
     */
    private ClickableArea titleLabelClickArea = ClickableArea.EMPTY;

    public AdventurerGuildScreen() {
        super(Component.literal("Adventurer Guild"));
    }

    @Override
    protected void init() {
        // Centres the panel using integer division; a 427-wide window gives (427 − 256) / 2 = 85.
        // init runs again when the window is resized, so the position follows the window.
        this.leftPos = (this.width - IMAGE_WIDTH) / 2;
        this.topPos = (this.height - IMAGE_HEIGHT) / 2;
        // Asks GuildPartyClient for a sync each time the screen is initialised; currentSquadName
        // reads its party name.
        GuildPartyClient.requestSync();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background goes first and everything after is drawn over it, so the order of these
        // calls is the stacking order.
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0.0F, 0.0F, IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        renderPlayerModel(graphics, mouseX, mouseY);
        renderGuildName(graphics);
        renderGuildInfoPanel(graphics);
        renderGuildLevel(graphics);
        renderBackButton(graphics, mouseX, mouseY);
        renderTaskButton(graphics, mouseX, mouseY);
        renderPartyButton(graphics, mouseX, mouseY);
        renderPlayerSignature(graphics);
    }

    private void renderPlayerModel(GuiGraphics graphics, int mouseX, int mouseY) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        // Shrinks the model only for players scaled above 1: a scale of 2 gives 1/2, so size 30
        // becomes 15. Smaller players keep size 30 and are not enlarged.
        float sizeMultiplier = this.minecraft.player.getScale();
        sizeMultiplier = sizeMultiplier > 1.0F ? 1.0F / sizeMultiplier : 1.0F;
        RenderHelper.renderEntityInInventoryFollowsMouse(
                graphics,
                this.leftPos + PLAYER_MODEL.left(),
                this.topPos + PLAYER_MODEL.top(),
                this.leftPos + PLAYER_MODEL.right(),
                this.topPos + PLAYER_MODEL.bottom(),
                30.0F * sizeMultiplier,
                mouseX,
                mouseY,
                true,
                this.minecraft.player
        );
    }

    private void renderGuildName(GuiGraphics graphics) {
        Component guildName = getGuildName();
        Component text = Component.translatable("screen.elnovan.guild_membership", guildName);
        drawCenteredScaledText(graphics, text, GUILD_NAME, 0xFF000000);
    }

    private void renderBackButton(GuiGraphics graphics, int mouseX, int mouseY) {
        // Drawn only while hovered. The normal look is already part of the background, and the
        // 19×11 hover sprite is copied over it.
        if (!isMouseOver(mouseX, mouseY, this.leftPos + BACK_BUTTON.left(), this.topPos + BACK_BUTTON.top(), BACK_BUTTON.width(), BACK_BUTTON.height())) {
            return;
        }

        graphics.blit(TEXTURE, this.leftPos + BACK_BUTTON.left(), this.topPos + BACK_BUTTON.top(),
                BACK_BUTTON.width(), BACK_BUTTON.height(),
                BACK_BUTTON_HOVER_SRC.left(), BACK_BUTTON_HOVER_SRC.top(),
                BACK_BUTTON_HOVER_SRC.width(), BACK_BUTTON_HOVER_SRC.height(),
                TEXTURE_SIZE, TEXTURE_SIZE);
    }

    private void renderTaskButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = isMouseOver(mouseX, mouseY, this.leftPos + TASK_BUTTON.left(), this.topPos + TASK_BUTTON.top(), TASK_BUTTON.width(), TASK_BUTTON.height());
        // Picks the right-hand frame of the tab sheet while the mouse is over the tab.
        int uOffset = hovered ? TASK_SYSTEM_TAB_WIDTH : 0;

        graphics.blit(TASK_SYSTEM_TAB_TEXTURE, this.leftPos + TASK_BUTTON.left(), this.topPos + TASK_BUTTON.top(),
                uOffset, 0.0F, TASK_SYSTEM_TAB_WIDTH, TASK_SYSTEM_TAB_HEIGHT,
                TASK_SYSTEM_TAB_TEXTURE_WIDTH, TASK_SYSTEM_TAB_TEXTURE_HEIGHT);
    }

    private void renderPartyButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = isMouseOver(mouseX, mouseY, this.leftPos + PARTY_BUTTON.left(), this.topPos + PARTY_BUTTON.top(), PARTY_BUTTON.width(), PARTY_BUTTON.height());
        // Reuses the task tab's frame sizes, since the party sheet uses the same two-frame layout.
        int uOffset = hovered ? TASK_SYSTEM_TAB_WIDTH : 0;

        graphics.blit(PARTY_TAB_TEXTURE, this.leftPos + PARTY_BUTTON.left(), this.topPos + PARTY_BUTTON.top(),
                uOffset, 0.0F, TASK_SYSTEM_TAB_WIDTH, TASK_SYSTEM_TAB_HEIGHT,
                TASK_SYSTEM_TAB_TEXTURE_WIDTH, TASK_SYSTEM_TAB_TEXTURE_HEIGHT);
    }

    private void renderGuildInfoPanel(GuiGraphics graphics) {
        if (this.minecraft == null || this.minecraft.player == null) {
            // Clears the click area so a rectangle left from an earlier frame can't open the title
            // settings.
            titleLabelClickArea = ClickableArea.EMPTY;
            return;
        }

        GuildMemberData memberData = this.minecraft.player.getData(GuildAttachments.GUILD_MEMBER);
        GuildLevelData levelData = this.minecraft.player.getData(GuildAttachments.GUILD_LEVEL);
        int contentLeft = this.leftPos + INFO_PANEL.left() + PANEL_PADDING_X;
        int contentTop = this.topPos + INFO_PANEL.top() + PANEL_PADDING_TOP;
        int contentWidth = INFO_PANEL.width() - PANEL_PADDING_X * 2;
        // INFO_PANEL is 160 wide, so content is 152 and each column is (152 − 6) / 2 = 73; the
        // right column starts 79 pixels after the left one.
        int columnWidth = (contentWidth - PANEL_COLUMN_GAP) / 2;
        int leftColumnX = contentLeft;
        int rightColumnX = contentLeft + columnWidth + PANEL_COLUMN_GAP;
        int basicInfoY = contentTop + BASIC_INFO_Y_OFFSET;
        // Works out to contentTop + 11 + 30 + 4 = contentTop + 45. It is fixed rather than taken
        // from drawSection's return value, so the left column does not follow the basic section's
        // real height.
        int abilityInfoY = contentTop + PANEL_TITLE_LINE_HEIGHT + PANEL_BODY_LINE_HEIGHT * BASIC_INFO_ORIGINAL_BODY_LINES + PANEL_SECTION_GAP;
        // The right column stacks its sections from contentTop; each one starts at the previous
        // section's return value plus PANEL_SECTION_GAP.
        int currentRightY = contentTop;

        // Name and title rows pass the lower minimum scale, so long values shrink further before
        // they start to scroll.
        List<InfoEntry> basicInfo = List.of(
                infoLine("screen.elnovan.info.name_title", buildPlayerName(), PANEL_NAME_TITLE_MIN_SCALE),
                infoLine("screen.elnovan.info.title", memberData.title().map(GuildTitleFormatter::format).orElseGet(() -> Component.translatable("screen.elnovan.none")), PANEL_NAME_TITLE_MIN_SCALE),
                infoLine("screen.elnovan.info.member_number", Component.literal(memberData.formattedMemberNumber())),
                infoLine("screen.elnovan.info.squad", Component.literal(currentSquadName(memberData)))
        );

        List<InfoEntry> abilityInfo = List.of(
                infoLine("screen.elnovan.info.level", Component.literal(levelSummary(levelData))),
                infoLine("screen.elnovan.info.max_health", Component.literal(formatNumber(this.minecraft.player.getAttributeValue(Attributes.MAX_HEALTH)))),
                infoLine("screen.elnovan.info.max_existence", Component.literal(formatNumber(EnergyHelper.getMaxEP(this.minecraft.player)))),
                infoLine("screen.elnovan.info.max_spiritual_health", Component.literal(formatNumber(this.minecraft.player.getAttributeValue(TensuraAttributes.MAX_SPIRITUAL_HEALTH))))
        );

        List<InfoEntry> taskRecord = List.of(
                infoLine("screen.elnovan.info.completed_tasks", Component.literal(String.valueOf(memberData.completedTasks()))),
                infoLine("screen.elnovan.info.active_tasks", Component.literal(String.valueOf(memberData.activeTasks()))),
                infoLine("screen.elnovan.info.success_rate", Component.literal(memberData.successRateText())),
                infoLine("screen.elnovan.info.failure_record", Component.literal(String.valueOf(memberData.failureCount())))
        );

        List<InfoEntry> profileInfo = List.of(
                infoLine("screen.elnovan.info.current_race", currentRaceName()),
                infoLine("screen.elnovan.info.origin", Component.literal(originText(memberData))),
                infoLine("screen.elnovan.info.dwarf_reputation", Component.literal(formatReputation(dwarfReputation())))
        );

        // The title is the second basic row, one title height and one body height below the
        // section start. The area is computed with the same label-width rule as drawBodyLine, so
        // it covers the label as drawn.
        updateTitleLabelClickArea(leftColumnX, basicInfoY + PANEL_TITLE_LINE_HEIGHT + PANEL_BODY_LINE_HEIGHT, columnWidth);

        drawSection(graphics, leftColumnX, basicInfoY, columnWidth, Component.translatable("screen.elnovan.section.basic_info"), basicInfo);
        drawSection(graphics, leftColumnX, abilityInfoY, columnWidth, Component.translatable("screen.elnovan.section.ability_info"), abilityInfo);

        currentRightY = drawSection(graphics, rightColumnX, currentRightY, columnWidth, Component.translatable("screen.elnovan.section.task_record"), taskRecord);
        drawSection(graphics, rightColumnX, currentRightY + PANEL_SECTION_GAP, columnWidth, Component.translatable("screen.elnovan.section.profile"), profileInfo);
    }

    /**
     * Returns the y just below the last row: the title height plus 10 per row, for example 11 +
     * 4×10 = 51 below y for four rows.
     */
    private int drawSection(GuiGraphics graphics, int x, int y, int width, Component title, List<InfoEntry> lines) {
        int drawY = y;
        // Styles a copy, so the component passed in is not changed.
        drawSectionTitle(graphics, title.copy().withStyle(net.minecraft.ChatFormatting.DARK_GRAY), x, drawY, 0xFF222222);
        drawY += PANEL_TITLE_LINE_HEIGHT;

        for (InfoEntry line : lines) {
            drawBodyLine(graphics, line, x, drawY, width, 0xFF202020);
            drawY += PANEL_BODY_LINE_HEIGHT;
        }

        return drawY;
    }

    private void updateTitleLabelClickArea(int x, int y, int width) {
        Component label = localizedInfoLabel("screen.elnovan.info.title");
        // This is the same label-width rule as in drawBodyLine; the two must change together, or
        // the click area and the drawn label drift apart. For a 73 column: max(24, 73 − 18 − 0) =
        // 55.
        int maxLabelWidth = Math.max(24, width - PANEL_MIN_VALUE_WIDTH - PANEL_LABEL_VALUE_GAP);
        int labelWidth = Math.min(this.font.width(label), maxLabelWidth);
        this.titleLabelClickArea = new ClickableArea(x, y, labelWidth, PANEL_BODY_LINE_HEIGHT);
    }

    private InfoEntry infoLine(String key, Component value) {
        // Ordinary value rows use PANEL_VALUE_MIN_SCALE.
        return infoLine(key, value, PANEL_VALUE_MIN_SCALE);
    }

    private InfoEntry infoLine(String key, Component value, float valueMinScale) {
        // Labels go through localizedInfoLabel, so the six keys it knows get their fixed or
        // fallback text.
        return new InfoEntry(localizedInfoLabel(key), value, valueMinScale);
    }

    private Component buildPlayerName() {
        return this.minecraft != null && this.minecraft.player != null
                ? this.minecraft.player.getName().copy()
                : Component.translatable("screen.elnovan.none");
    }

    private Component currentRaceName() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return Component.translatable("screen.elnovan.none");
        }

        Optional<ManasRaceInstance> race = RaceAPI.getRaceFrom(this.minecraft.player).getRace();
        // An empty race Optional shows the translated none text.
        return race.map(ManasRaceInstance::getDisplayName).orElseGet(() -> Component.translatable("screen.elnovan.none"));
    }

    private String currentSquadName(GuildMemberData memberData) {
        // Order of preference: the party name from GuildPartyClient, then the squad stored in the
        // member data, then the translated none text as a plain string.
        return GuildPartyClient.currentPartyName()
                .orElseGet(() -> memberData.squad().orElseGet(() -> Component.translatable("screen.elnovan.none").getString()));
    }

    private String originText(GuildMemberData memberData) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return Component.translatable("screen.elnovan.none").getString();
        }
        // The stored origin is an id string; it is parsed into a ResourceLocation and turned into
        // a biome label, or the none text when absent.
        String biomeName = memberData.originBiome()
                .map(ResourceLocation::parse)
                .map(id -> BiomeLabelHelper.biomeName(this.minecraft, id))
                .orElse(Component.translatable("screen.elnovan.none").getString());
        return biomeName;
    }

    private double dwarfReputation() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return 0.0D;
        }

        // Reads reputation with the dwarf entity type from the player's Tensura data; without a
        // player the panel shows 0.
        return TensuraStorages.getPlayerDataFrom(this.minecraft.player).getReputation(HumanEntityTypes.DWARF.get());
    }

    private void renderGuildLevel(GuiGraphics graphics) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        GuildLevelData levelData = this.minecraft.player.getData(GuildAttachments.GUILD_LEVEL);
        int barX = this.leftPos + GUILD_LEVEL_BAR.left();
        int barY = this.topPos + GUILD_LEVEL_BAR.top();
        int barWidth = GUILD_LEVEL_BAR.width();
        int barHeight = GUILD_LEVEL_BAR.height();

        // Redraws the empty bar from the same texture region it occupies; the full strip is laid
        // over it below.
        graphics.blit(TEXTURE, barX, barY,
                GUILD_LEVEL_BAR.left(), GUILD_LEVEL_BAR.top(),
                barWidth, barHeight,
                TEXTURE_SIZE, TEXTURE_SIZE);

        // progress × 154, rounded and clamped to 0..154. A progress of 0.5 gives 77, and values
        // below 0 or above 1 stay inside the bar.
        int fillWidth = Math.max(0, Math.min(barWidth, Math.round(barWidth * levelData.progress())));
        if (fillWidth > 0) {
            // The fill is cropped, not stretched: source and destination widths are both
            // fillWidth, so only the left part of the full strip shows.
            graphics.blit(TEXTURE, barX, barY,
                    fillWidth, barHeight,
                    GUILD_LEVEL_BAR_FULL.left(), GUILD_LEVEL_BAR_FULL.top(),
                    fillWidth, GUILD_LEVEL_BAR_FULL.height(),
                    TEXTURE_SIZE, TEXTURE_SIZE);
        }

    }

    private void renderPlayerSignature(GuiGraphics graphics) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        GuildSignatureData signature = this.minecraft.player.getData(GuildAttachments.GUILD_SIGNATURE);
        if (!signature.hasSignature()) {
            return;
        }

        SignatureBounds bounds = SignatureBounds.create(signature.points());
        // null means the point list holds only separators, so there is no box to fit.
        if (bounds == null) {
            return;
        }

        int dstLeft = this.leftPos + PLAYER_SIGNATURE.left();
        int dstTop = this.topPos + PLAYER_SIGNATURE.top();
        int dstWidth = PLAYER_SIGNATURE.width();
        int dstHeight = PLAYER_SIGNATURE.height();
        // Fits the signature's bounding box into the 54×12 area without ever enlarging it. A
        // 100×20 box gets min(54/100, 12/20) = 0.54, is drawn 54×10.8 and centred 0.6 pixels down;
        // a 30×8 box keeps scale 1 and is centred at offset (12, 2).
        float fitScale = Math.min(dstWidth / (float) Math.max(1, bounds.width()), dstHeight / (float) Math.max(1, bounds.height()));
        float scale = Math.min(1.0F, fitScale);
        float drawWidth = bounds.width() * scale;
        float drawHeight = bounds.height() * scale;
        float offsetX = dstLeft + (dstWidth - drawWidth) / 2.0F;
        float offsetY = dstTop + (dstHeight - drawHeight) / 2.0F;

        // Points are stored as flat x/y pairs; separator pairs break the stroke.
        List<Integer> points = signature.points();
        Integer previousX = null;
        Integer previousY = null;
        // The i + 1 < size test stops before a trailing value that has no partner.
        for (int i = 0; i + 1 < points.size(); i += 2) {
            int x = points.get(i);
            int y = points.get(i + 1);
            // A separator forgets the previous point, so the next point starts a new stroke
            // instead of joining the last one.
            if (GuildSignatureData.isSeparator(x, y)) {
                previousX = null;
                previousY = null;
                continue;
            }

            // Maps the point into the box and clamps it, so rounding can't push a pixel one past
            // the right or bottom edge.
            int drawX = clamp(Math.round(offsetX + (x - bounds.minX()) * scale), dstLeft, dstLeft + dstWidth - 1);
            int drawY = clamp(Math.round(offsetY + (y - bounds.minY()) * scale), dstTop, dstTop + dstHeight - 1);
            // Only segments between points are drawn, so a stroke of one point leaves no mark.
            if (previousX != null && previousY != null) {
                // -1 is opaque white in ARGB.
                drawLine(graphics, previousX, previousY, drawX, drawY, -1);
            }
            previousX = drawX;
            previousY = drawY;
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The title area is checked before the buttons, and only the left button (0) is handled.
        // Each branch returns true even without a Minecraft instance, so the click is consumed
        // either way.
        if (button == 0 && this.titleLabelClickArea.contains(mouseX, mouseY)) {
            if (this.minecraft != null) {
                // This screen is passed as the parent of the title settings screen.
                this.minecraft.setScreen(new GuildTitleSettingsScreen(this));
                ScreenHelper.clicked();
            }
            return true;
        }

        if (button == 0 && isMouseOver(mouseX, mouseY, this.leftPos + TASK_BUTTON.left(), this.topPos + TASK_BUTTON.top(), TASK_BUTTON.width(), TASK_BUTTON.height())) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new GuildTaskScreen());
                ScreenHelper.clicked();
            }
            return true;
        }

        if (button == 0 && isMouseOver(mouseX, mouseY, this.leftPos + PARTY_BUTTON.left(), this.topPos + PARTY_BUTTON.top(), PARTY_BUTTON.width(), PARTY_BUTTON.height())) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new GuildPartyScreen());
                ScreenHelper.clicked();
            }
            return true;
        }

        if (button == 0 && isMouseOver(mouseX, mouseY, this.leftPos + BACK_BUTTON.left(), this.topPos + BACK_BUTTON.top(), BACK_BUTTON.width(), BACK_BUTTON.height())) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new MainScreen());
                ScreenHelper.clicked();
            }
            return true;
        }
        // Any other click falls through to the default Screen handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // B closes the screen and recaptures the mouse.
        if (this.minecraft != null && keyCode == GLFW.GLFW_KEY_B) {
            this.minecraft.setScreen(null);
            this.minecraft.mouseHandler.grabMouse();
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Both background hooks are left empty, so neither the default background nor the blur is
     * drawn behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }

    /**
     * Scales the title by 1.08 about its top-left corner. pushPose and popPose sit in try/finally,
     * so the scale can't leak into later draws even if drawing throws.
     */
    private void drawSectionTitle(GuiGraphics graphics, Component text, int x, int y, int color) {
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(PANEL_TITLE_SCALE, PANEL_TITLE_SCALE, 1.0F);
            graphics.drawString(this.font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
        }
    }

    private void drawBodyLine(GuiGraphics graphics, InfoEntry line, int x, int y, int width, int color) {
        int maxLabelWidth = Math.max(24, width - PANEL_MIN_VALUE_WIDTH - PANEL_LABEL_VALUE_GAP);
        // The label keeps its natural width up to the cap, and the value gets the rest but never
        // less than 18. In a 73 column, a 40-wide label leaves 33 for the value, and a 70-wide
        // label is cut to 55 with 18 left for the value. Below a 42-pixel column the label and
        // value together can be wider than the column.
        int labelWidth = Math.min(this.font.width(line.label()), maxLabelWidth);
        int valueX = x + labelWidth + PANEL_LABEL_VALUE_GAP;
        int valueWidth = Math.max(PANEL_MIN_VALUE_WIDTH, width - labelWidth - PANEL_LABEL_VALUE_GAP);
        // The label is clipped by shortenText, never scaled.
        graphics.drawString(this.font, shortenText(line.label(), labelWidth), x, y, color, false);
        drawFittedValueText(graphics, line.value(), valueX, y, valueWidth, color, line.valueMinScale());
    }

    private void drawLine(GuiGraphics graphics, int x1, int y1, int x2, int y2, int color) {
        // Steps along the longer axis, so each step moves at most one pixel on either axis and the
        // line has no gaps. For (0,0)→(3,1): steps is 3, progress runs 0, 1/3, 2/3, 1, and y
        // rounds to 0, 0, 1, 1, giving pixels (0,0) (1,0) (2,1) (3,1).
        int dx = Math.abs(x2 - x1);
        int dy = Math.abs(y2 - y1);
        int steps = Math.max(dx, dy);
        if (steps == 0) {
            fillPixel(graphics, x1, y1, color);
            return;
        }

        for (int i = 0; i <= steps; i++) {
            float progress = (float) i / (float) steps;
            int x = Math.round(x1 + (x2 - x1) * progress);
            int y = Math.round(y1 + (y2 - y1) * progress);
            fillPixel(graphics, x, y, color);
        }
    }

    /**
     * Each pixel is its own 1×1 quad and its own draw call. It goes through the current pose
     * matrix, so any transform pushed on the pose applies to it.
     */
    private void fillPixel(GuiGraphics graphics, int x, int y, int color) {
        Matrix4f matrix = graphics.pose().last().pose();
        // The unsigned shift keeps alpha in 0..255 for colours with the top bit set, such as -1.
        float alpha = (color >>> 24) / 255.0F;
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        Tesselator tesselator = RenderSystem.renderThreadTesselator();

        // Blending is turned on for the alpha channel and turned off again at the end, so later
        // draws don't inherit it.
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

    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        // The test is half-open: left and top edges are inside and right and bottom edges are
        // outside, so a w-wide area covers exactly w pixels.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private Component getGuildName() {
        // Always returns the same translated name.
        return Component.translatable("screen.elnovan.guild.free_guild");
    }

    private void drawCenteredScaledText(GuiGraphics graphics, Component text, Rect area, int color) {
        int areaLeft = this.leftPos + area.left();
        int areaTop = this.topPos + area.top();
        int textWidth = this.font.width(text);
        // Empty text is skipped, which also keeps the division below from dividing by zero.
        if (textWidth <= 0) {
            return;
        }

        // Only ever shrinks, fitting both width and height. The GUILD_NAME area is 65×17, so with
        // the standard 9-pixel line height only width forces a shrink: a 130-wide text draws at
        // 0.5.
        float scale = Math.min(1.0F, Math.min(area.width() / (float) textWidth, area.height() / (float) this.font.lineHeight));
        float drawX = areaLeft + (area.width() - (textWidth * scale)) / 2.0F;
        float drawY = areaTop + (area.height() - (this.font.lineHeight * scale)) / 2.0F;

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(drawX, drawY, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(this.font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
        }
    }

    private Component shortenText(Component text, int maxWidth) {
        // Text that already fits is returned untouched, with its style and siblings.
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        // Grows a prefix of the flattened string one character at a time and keeps the longest
        // that fits; if even the first character is too wide, the result is empty. Each step
        // measures the whole prefix again, so the cost grows with the square of the length. Only
        // the root component's style is copied to the result.
        String string = text.getString();
        int stopAt = 0;
        for (int i = 1; i <= string.length(); i++) {
            String substr = string.substring(0, i);
            if (this.font.width(substr) > maxWidth) {
                break;
            }
            stopAt = i;
        }
        return Component.literal(string.substring(0, stopAt)).setStyle(text.getStyle());
    }

    private void drawFittedValueText(GuiGraphics graphics, Component text, int x, int y, int width, int color, float minScale) {
        int textWidth = this.font.width(text);
        // There are three tiers: draw plainly when the text fits, shrink when the needed scale is
        // at least minScale, otherwise scroll at full size. In an 18-pixel slot, a 40-wide value
        // draws at 0.45. A 60-wide value would need 0.3, so it scrolls, or shrinks on name and
        // title rows, whose minimum is 0.2.
        if (textWidth <= width) {
            graphics.drawString(this.font, text, x, y, color, false);
            return;
        }

        float scale = width / (float) textWidth;
        if (scale >= minScale) {
            drawScaledTextNoShadow(graphics, text, x, y, scale, color);
            return;
        }

        drawScrollingTextNoShadow(graphics, text, x, y, width, color);
    }

    private void drawScaledTextNoShadow(GuiGraphics graphics, Component text, int x, int y, float scale, int color) {
        // Centres the shrunk text in the 10-pixel row; scale 0.5 with a 9-pixel line puts it (10 −
        // 4.5) / 2 = 2.75 down.
        float drawY = y + (PANEL_BODY_LINE_HEIGHT - this.font.lineHeight * scale) / 2.0F;
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, drawY, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(this.font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
        }
    }

    private void drawScrollingTextNoShadow(GuiGraphics graphics, Component text, int x, int y, int width, int color) {
        int textWidth = this.font.width(text);
        if (textWidth <= width) {
            graphics.drawString(this.font, text, x, y, color, false);
            return;
        }

        // Oscillates the offset between 0 and the overflow. The period is half a second per
        // overflow pixel, at least 3 s. For 20 pixels over a 10 s period: cos 1 at t = 0 gives
        // factor 1 and offset 20, so the end is shown; a quarter period gives cos 0 and offset 10;
        // half a period gives cos −1 and offset 0. Feeding cos through sin makes the text linger
        // near both ends.
        int scrollDistance = textWidth - width;
        double timeSeconds = Util.getMillis() / 1000.0D;
        double scrollPeriod = Math.max(scrollDistance * 0.5D, 3.0D);
        double scrollPhase = Math.cos(timeSeconds / scrollPeriod * Math.PI * 2.0D);
        double scrollFactor = (Math.sin(scrollPhase * Math.PI / 2.0D) + 1.0D) / 2.0D;
        int offset = (int) Math.round(scrollFactor * scrollDistance);

        // Clips to the value slot, one line high, so the shifted text doesn't spill over its label
        // or the other column.
        graphics.enableScissor(x, y, x + width, y + this.font.lineHeight);
        try {
            graphics.drawString(this.font, text, x - offset, y, color, false);
        } finally {
            graphics.disableScissor();
        }
    }

    private String formatNumber(double value) {
        // Rounds first, then picks the largest unit the rounded value reaches: 999.6 rounds to
        // 1000 and shows 1k, 1_500 shows 1.5k, 2_500_000 shows 2.5m. Anything below 1000,
        // negatives included, prints as a whole number.
        long rounded = Math.round(value);
        if (rounded >= 1_000_000_000L) {
            return formatCompactNumber(rounded, 1_000_000_000.0D, "b");
        }
        if (rounded >= 1_000_000L) {
            return formatCompactNumber(rounded, 1_000_000.0D, "m");
        }
        if (rounded >= 1_000L) {
            return formatCompactNumber(rounded, 1_000.0D, "k");
        }
        return String.valueOf(rounded);
    }

    private String formatReputation(double value) {
        // Whole values print without decimals, others with at most one decimal and no trailing
        // zero. The root locale makes the separator a dot: 12.0 gives 12 and 3.14 gives 3.1.
        DecimalFormat format = new DecimalFormat(value == Math.rint(value) ? "0" : "0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format.format(value);
    }

    private String formatCompactNumber(long value, double divisor, String suffix) {
        double scaled = value / divisor;
        // Floors to one decimal, or to a whole number from 10 up, so the displayed value never
        // rounds up past the real value.
        // Example: 1_999_999 becomes 1.9m, 12_345 becomes 12k, 19_999 becomes 19k, and 2_000 becomes 2k.
        double floored = scaled >= 10.0D ? Math.floor(scaled) : Math.floor(scaled * 10.0D) / 10.0D;
        // Whole results drop the .0: a floored value of 1.0 prints 1, while 1.5 prints 1.5.
        DecimalFormat format = new DecimalFormat(floored >= 10.0D || floored == Math.floor(floored) ? "0" : "0.#", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return format.format(floored) + suffix;
    }

    private Component localizedInfoLabel(String key) {
        // Only these six keys get special handling; every other key becomes a plain translatable
        // component.
        return switch (key) {
            case "screen.elnovan.info.title" -> preferredLabel(key, "称号：", "Title: ");
            case "screen.elnovan.info.active_tasks" -> preferredLabel(key, "接取任务：", "Active: ");
            case "screen.elnovan.info.current_race" -> preferredLabel(key, "种族：", "Race: ");
            case "screen.elnovan.info.max_health" -> preferredLabel(key, "最大生命值：", "Max Health: ");
            case "screen.elnovan.info.max_existence" -> preferredLabel(key, "最大存在值：", "Max Existence: ");
            case "screen.elnovan.info.max_spiritual_health" -> preferredLabel(key, "最大精神值：", "Max Spiritual: ");
            default -> Component.translatable(key);
        };
    }

    private Component preferredLabel(String key, String zhCn, String fallback) {
        // The selected language code, lower-cased, or an empty string when there is no Minecraft
        // instance or language manager.
        String language = this.minecraft != null && this.minecraft.getLanguageManager() != null
                ? this.minecraft.getLanguageManager().getSelected().toLowerCase(Locale.ROOT)
                : "";
        // For zh_cn the built-in literal is used whatever the language files hold.
        if ("zh_cn".equals(language)) {
            return Component.literal(zhCn);
        }
        // Other languages use the translation when the key exists, otherwise the English literal.
        return net.minecraft.client.resources.language.I18n.exists(key) ? Component.translatable(key) : Component.literal(fallback);
    }

    private String levelSummary(GuildLevelData levelData) {
        int totalExperience = levelData.totalExperience();
        int rankMaxExperience = levelData.displayMaxExperience();
        // Either value over 2000 replaces both figures with the rank followed by ＞2000. Otherwise,
        // for example, 1500 and 1800 give the rank followed by 1500/1800.
        if (totalExperience > COMPACT_DISPLAY_LIMIT || rankMaxExperience > COMPACT_DISPLAY_LIMIT) {
            return levelData.rank() + " " + OVER_COMPACT_DISPLAY_LIMIT;
        }

        return levelData.rank() + " " + totalExperience + "/" + rankMaxExperience;
    }

    /**
     * Inclusive on both ends; used to keep signature pixels inside the signature box.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The corners are inclusive, hence the +1: Rect(77, 147, 230, 152) is 154×6.
     */
    private record Rect(int left, int top, int right, int bottom) {
        private int width() {
            return this.right - this.left + 1;
        }

        private int height() {
            return this.bottom - this.top + 1;
        }
    }

    private record ClickableArea(int x, int y, int width, int height) {
        private static final ClickableArea EMPTY = new ClickableArea(0, 0, 0, 0);

        /**
         * A zero or negative size never contains a point, which is what makes EMPTY inert.
         */
        private boolean contains(double mouseX, double mouseY) {
            return this.width > 0 && this.height > 0
                    && mouseX >= this.x && mouseX < this.x + this.width
                    && mouseY >= this.y && mouseY < this.y + this.height;
        }
    }

    /**
     * One row of a section: the label, the value, and the smallest scale the value may shrink to
     * before it scrolls.
     */
    private record InfoEntry(Component label, Component value, float valueMinScale) {
    }

    private record SignatureBounds(int minX, int minY, int maxX, int maxY) {
        /**
         * Takes the bounding box of every non-separator point, inclusive like Rect, and returns
         * null when there are none.
         */
        private static SignatureBounds create(List<Integer> points) {
            Integer minX = null;
            Integer minY = null;
            int maxX = 0;
            int maxY = 0;

            for (int i = 0; i + 1 < points.size(); i += 2) {
                int x = points.get(i);
                int y = points.get(i + 1);
                if (GuildSignatureData.isSeparator(x, y)) {
                    continue;
                }

                // A null minimum means no real point has been seen yet, so the first real point
                // seeds it.
                minX = minX == null ? x : Math.min(minX, x);
                minY = minY == null ? y : Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }

            return minX == null || minY == null ? null : new SignatureBounds(minX, minY, maxX, maxY);
        }

        private int width() {
            return this.maxX - this.minX + 1;
        }

        private int height() {
            return this.maxY - this.minY + 1;
        }
    }

    private static final class BiomeLabelHelper {
        private static String biomeName(Minecraft minecraft, ResourceLocation biomeId) {
            // Builds the biome translation key with path slashes turned into dots, so
            // minecraft:plains gives biome.minecraft.plains. When that key has no translation, the
            // raw path is shown.
            String key = "biome." + biomeId.getNamespace() + "." + biomeId.getPath().replace('/', '.');
            return net.minecraft.client.resources.language.I18n.exists(key) ? net.minecraft.client.resources.language.I18n.get(key) : biomeId.getPath();
        }
    }
}
