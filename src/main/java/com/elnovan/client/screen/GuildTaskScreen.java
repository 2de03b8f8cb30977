/*
 * Shows the player's active guild board tasks and any active dwarf task in a searchable,
 * scrollable list, with a detail pane for the selected entry. Entries are built from the player's
 * two data attachments on init, and rebuilt on any tick where either attachment's value differs
 * from the last snapshot; the selection is carried over by id and source. Each search edit resets
 * scrolling, filters entries by case-insensitive substring over title and detail text, and clamps
 * the scroll state. The scroll wheel, thumb dragging and row clicks all read and write the shared
 * listStartIndex and scrollOffset pair. Rendering draws the panel, the tab buttons, the detail
 * pane with its status and remaining-time lines, then the list and the scroll thumb, all relative
 * to a centred 256x163 panel.
 */
package com.elnovan.client.screen;

import com.elnovan.client.GuildPartyClient;
import com.elnovan.data.DwarfTaskData;
import com.elnovan.data.DwarfTaskDefinitions;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTaskTime;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class GuildTaskScreen extends Screen {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/task_gui.png");
    private static final ResourceLocation GUILD_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/guild_tab.png");
    private static final ResourceLocation PARTY_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/party_tab.png");

    private static final int TEXTURE_SIZE = 256;
    /**
     * The tab sheets are 48x21 and hold two 24-pixel frames side by side: the normal frame at u=0
     * and the hovered frame at u=24. The main panel is sampled from a 256x256 sheet.
     */
    private static final int GUILD_TAB_TEXTURE_WIDTH = 48;
    private static final int GUILD_TAB_TEXTURE_HEIGHT = 21;
    private static final int GUILD_TAB_WIDTH = 24;
    private static final int GUILD_TAB_HEIGHT = 21;

    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 163;

    /**
     * Rectangles are panel-relative with inclusive right and bottom edges, so BACK_BUTTON covers
     * 31-7+1 = 25 by 23-2+1 = 22 pixels. isMouseOver adds leftPos and topPos to place them on
     * screen.
     */
    private static final Rect BACK_BUTTON = new Rect(7, 2, 31, 23);
    private static final Rect PARTY_BUTTON = new Rect(59, 2, 83, 23);
    private static final Rect SEARCH_BOX = new Rect(165, 38, 236, 50);
    /**
     * The list area is 148-53+1 = 95 pixels tall, so 12-pixel rows give getVisibleRows 95/12 = 7
     * full rows. The scroll bar spans the same height.
     */
    private static final Rect TASK_LIST = new Rect(163, 53, 219, 148);
    private static final Rect SCROLL_BAR = new Rect(222, 53, 232, 148);
    private static final Rect TASK_DETAIL = new Rect(14, 37, 159, 148);

    private static final int TASK_ROW_HEIGHT = 12;
    /**
     * The thumb can travel SCROLL_BAR.height() - 13 = 82 pixels, which maps linearly onto
     * scrollOffset 0..1.
     */
    private static final int SCROLL_THUMB_HEIGHT = 13;
    /**
     * Colours are ARGB. The two fills are translucent, so the panel texture still shows through
     * hovered and selected rows.
     */
    private static final int TEXT_COLOR = 0xFF202020;
    private static final int MUTED_TEXT_COLOR = 0xFF555555;
    private static final int HOVER_FILL = 0x33222222;
    private static final int SELECTED_FILL = 0x44222222;
    private static final int SCROLL_THUMB_COLOR = 0xAA333333;
    /**
     * At 75% a 16-pixel item icon is drawn 12 pixels wide, which matches the iconSize used when
     * checking whether the icon fits.
     */
    private static final float REWARD_ICON_SCALE = 0.75F;

    /**
     * allTasks holds every entry built by loadTasks. filteredTasks is the subset that matches the
     * current search, and it is the list that listStartIndex and row clicks index into.
     */
    private final List<GuildTaskEntry> allTasks = new ArrayList<>();
    private final List<GuildTaskEntry> filteredTasks = new ArrayList<>();

    private EditBox searchBox;
    /**
     * Kept either null or an entry taken from filteredTasks. updateFilteredTasks clears it when
     * the filter hides that entry.
     */
    private GuildTaskEntry selectedTask;
    private int leftPos;
    private int topPos;
    /**
     * listStartIndex is the first visible row, and scrollOffset is that position as a 0..1
     * fraction of getMaxListStartIndex. Each method that changes one of them recomputes the other,
     * so the thumb and the rows agree.
     */
    private int listStartIndex;
    private float scrollOffset;
    /**
     * True only from a left click on an active scroll bar until the next mouse release. While it
     * is set, drags keep moving the thumb even after the pointer leaves the bar.
     */
    private boolean scrolling;
    private String searchText = "";
    /**
     * Snapshots that tick compares by equals to notice synced attachment changes, so entries are
     * not rebuilt on every tick.
     */
    private List<GuildTaskBoardData.ActiveTask> lastActiveTasks = List.of();
    private DwarfTaskData lastDwarfTask = DwarfTaskData.EMPTY;

    public GuildTaskScreen() {
        super(Component.empty());
    }

    @Override
    protected void init() {
        // Asks for a fresh party sync whenever init runs, which includes window resizes, so the
        // party name and undermanned state can update while the screen is open.
        GuildPartyClient.requestSync();
        // Centres the panel. On a window narrower than 256 pixels, leftPos goes negative.
        this.leftPos = (this.width - IMAGE_WIDTH) / 2;
        this.topPos = (this.height - IMAGE_HEIGHT) / 2;
        // Entries are rebuilt from scratch on each init. The snapshots taken next mean the
        // following tick sees no change and does not rebuild them again.
        this.allTasks.clear();
        this.allTasks.addAll(this.loadTasks());
        this.lastActiveTasks = this.currentActiveTasks();
        this.lastDwarfTask = this.currentDwarfTask();

        // The box fills the panel's 72x13 search slot. It is borderless and unshadowed so its text
        // matches the dark unshadowed text drawn elsewhere.
        this.searchBox = new EditBox(this.font, this.leftPos + SEARCH_BOX.left(), this.topPos + SEARCH_BOX.top(),
                SEARCH_BOX.width(), SEARCH_BOX.height(), Component.empty());
        this.searchBox.setBordered(false);
        this.searchBox.setMaxLength(64);
        this.searchBox.setTextColor(TEXT_COLOR);
        this.searchBox.setTextColorUneditable(MUTED_TEXT_COLOR);
        this.searchBox.setTextShadow(false);
        // Every edit goes through setSearchText, which returns the list to the top and refilters.
        this.searchBox.setResponder(this::setSearchText);
        this.addRenderableWidget(this.searchBox);

        // On a first open searchText is empty, so every loaded entry passes. This call also clamps
        // the scroll state for the new list.
        this.updateFilteredTasks();
    }

    @Override
    public void tick() {
        super.tick();
        List<GuildTaskBoardData.ActiveTask> activeTasks = this.currentActiveTasks();
        DwarfTaskData dwarfTask = this.currentDwarfTask();
        if (!activeTasks.equals(this.lastActiveTasks) || !dwarfTask.equals(this.lastDwarfTask)) {
            this.lastActiveTasks = activeTasks;
            this.lastDwarfTask = dwarfTask;
            // The selection is captured first because rebuilt entries are new records whose detail
            // text may differ. updateFilteredTasks would then drop the old selection through
            // equals, and the lookup below restores it by id and source instead.
            GuildTaskEntry selected = this.selectedTask;
            this.allTasks.clear();
            this.allTasks.addAll(this.loadTasks());
            this.updateFilteredTasks();
            // If the task is no longer active, or the current filter hides it, the selection
            // becomes null.
            this.selectedTask = selected == null ? null : this.filteredTasks.stream()
                    .filter(task -> task.id().equals(selected.id()) && task.source() == selected.source())
                    .findFirst()
                    .orElse(null);
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0.0F, 0.0F, IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE,
                TEXTURE_SIZE);
        this.renderBackButton(graphics, mouseX, mouseY);
        this.renderPartyButton(graphics, mouseX, mouseY);
        this.renderTaskDetail(graphics);
        this.renderTaskList(graphics, mouseX, mouseY);
        this.renderScrollBar(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderBackButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = this.isMouseOver(mouseX, mouseY, BACK_BUTTON);
        // Hovering selects the right-hand frame of the two-frame tab sheet.
        int uOffset = hovered ? GUILD_TAB_WIDTH : 0;
        graphics.blit(GUILD_TAB_TEXTURE, this.leftPos + BACK_BUTTON.left(), this.topPos + BACK_BUTTON.top(),
                uOffset, 0.0F, GUILD_TAB_WIDTH, GUILD_TAB_HEIGHT, GUILD_TAB_TEXTURE_WIDTH,
                GUILD_TAB_TEXTURE_HEIGHT);
    }

    private void renderPartyButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = this.isMouseOver(mouseX, mouseY, PARTY_BUTTON);
        int uOffset = hovered ? GUILD_TAB_WIDTH : 0;
        graphics.blit(PARTY_TAB_TEXTURE, this.leftPos + PARTY_BUTTON.left(), this.topPos + PARTY_BUTTON.top(),
                uOffset, 0.0F, GUILD_TAB_WIDTH, GUILD_TAB_HEIGHT, GUILD_TAB_TEXTURE_WIDTH,
                GUILD_TAB_TEXTURE_HEIGHT);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Regions are tested in order, for the left button only. A left click inside any of these
        // regions is consumed even when it changes nothing, so it never reaches super.
        if (button == 0 && this.isMouseOver(mouseX, mouseY, BACK_BUTTON)) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new AdventurerGuildScreen());
                ScreenHelper.clicked();
            }
            return true;
        }
        if (button == 0 && this.isMouseOver(mouseX, mouseY, PARTY_BUTTON)) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new GuildPartyScreen());
                ScreenHelper.clicked();
            }
            return true;
        }
        if (button == 0 && this.isMouseOver(mouseX, mouseY, SCROLL_BAR)) {
            // Drag mode starts only when the list overflows. Otherwise the click is swallowed with
            // no effect.
            this.scrolling = this.isScrollBarActive();
            if (this.scrolling) {
                this.updateScrollFromMouse(mouseY);
            }
            return true;
        }
        if (button == 0 && this.isMouseOver(mouseX, mouseY, TASK_LIST)) {
            // Maps the pointer to a row. A click 30 pixels below the list top with listStartIndex
            // 2 gives 2 + (int)(30/12.0) = 2 + 2 = index 4.
            int index = this.listStartIndex + (int) ((mouseY - (this.topPos + TASK_LIST.top())) / TASK_ROW_HEIGHT);
            // Clicks in the empty space below the last entry give an index past the end and are
            // ignored.
            if (index >= 0 && index < this.filteredTasks.size()) {
                this.selectedTask = this.filteredTasks.get(index);
                ScreenHelper.clicked();
            }
            return true;
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Once dragging has started, every drag event repositions the thumb, wherever the pointer
        // is.
        if (this.scrolling) {
            this.updateScrollFromMouse(mouseY);
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // A release of any button, anywhere, ends drag mode.
        this.scrolling = false;
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Wheel input is taken only over the list or the bar, and only when scrollList reports
        // that it moved. Otherwise the event falls through to super.
        if ((this.isMouseOver(mouseX, mouseY, TASK_LIST) || this.isMouseOver(mouseX, mouseY, SCROLL_BAR))
                && this.scrollList(deltaY)) {
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    /**
     * Left empty so no darkened vanilla background is drawn behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Left empty so the world behind the screen is not blurred.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Builds one entry per active guild board task, then at most one dwarf entry. The detail
     * component built here is used only by matches for searching; the detail pane builds its own
     * text from the definitions.
     */
    protected List<GuildTaskEntry> loadTasks() {
        // Returns an empty list when there is no client or player yet.
        if (this.minecraft == null || this.minecraft.player == null) {
            return List.of();
        }

        List<GuildTaskEntry> tasks = new ArrayList<>();
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        for (GuildTaskBoardData.ActiveTask activeTask : data.activeTasks()) {
            ResourceLocation taskId = activeTask.taskId();
            GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(taskId).orElse(null);
            // Ids unknown to GuildTaskDefinitions still get an entry, titled with the raw id and
            // given empty detail, so they stay listed and selectable.
            if (task == null) {
                tasks.add(new GuildTaskEntry(taskId, Component.literal(taskId.toString()), Component.empty(), TaskSource.GUILD));
                continue;
            }

            Component description = Component.translatable(task.descriptionKey());
            // Reward text is placed in the detail so that searching for a reward item name or an
            // experience amount finds the task.
            Component reward = this.rewardSearchText(task);
            MutableComponent detail = Component.empty().append(description);
            // The party line is added only for tasks bound to a party leader, and only when the
            // client knows the current party name.
            if (activeTask.partyLeaderId().isPresent()) {
                GuildPartyClient.currentPartyName()
                        .map(partyName -> Component.translatable("screen.elnovan.task.party", partyName))
                        .ifPresent(party -> detail.append("\n").append(party));
                if (this.isPartyTaskPaused(taskId, task)) {
                    detail.append("\n").append(Component.translatable("screen.elnovan.task.status.party_paused"));
                }
            }
            // Appends the target coordinates, or a reached or defeated note, when the active task
            // has a target.
            targetCoordinatesText(activeTask)
                    .ifPresent(target -> detail.append("\n").append(target));
            tasks.add(new GuildTaskEntry(taskId, Component.translatable(task.titleKey()),
                    detail.append("\n").append(reward), TaskSource.GUILD));
        }

        DwarfTaskData dwarfTask = this.minecraft.player.getData(GuildAttachments.DWARF_TASK);
        // A dwarf entry appears only when the attachment reports an active task whose id resolves
        // to a definition. Unknown dwarf ids produce no entry, unlike unknown guild ids.
        if (dwarfTask.hasActiveTask()) {
            dwarfTask.taskId().flatMap(DwarfTaskDefinitions::get).ifPresent(task -> {
                Component description = Component.translatable(task.descriptionKey());
                Component reward = this.dwarfRewardSearchText(task);
                // orElseThrow cannot fail here because the lambda runs only when taskId() was
                // present.
                tasks.add(new GuildTaskEntry(dwarfTask.taskId().orElseThrow(), Component.translatable(task.titleKey()),
                        Component.empty().append(description).append("\n").append(reward), TaskSource.DWARF));
            });
        }
        return tasks;
    }

    /**
     * Uses the same no-player fallbacks as loadTasks, so the comparisons in tick also work before
     * a player exists.
     */
    private List<GuildTaskBoardData.ActiveTask> currentActiveTasks() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return List.of();
        }

        return this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTasks();
    }

    private DwarfTaskData currentDwarfTask() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return DwarfTaskData.EMPTY;
        }
        return this.minecraft.player.getData(GuildAttachments.DWARF_TASK);
    }

    private void setSearchText(String value) {
        // Null becomes empty. Resetting to the top before refiltering means a new search always
        // starts at the first match.
        this.searchText = value == null ? "" : value;
        this.listStartIndex = 0;
        this.scrollOffset = 0.0F;
        this.updateFilteredTasks();
    }

    /**
     * An empty or all-whitespace filter passes every entry. Otherwise the trimmed, lower-cased
     * filter must appear inside the entry's title or detail text; for example, typing "  Iron "
     * filters by "iron".
     */
    private void updateFilteredTasks() {
        this.filteredTasks.clear();
        String filter = this.searchText.trim().toLowerCase(Locale.ROOT);
        for (GuildTaskEntry task : this.allTasks) {
            if (!filter.isEmpty() && !task.matches(filter)) {
                continue;
            }
            this.filteredTasks.add(task);
        }

        // Drops the selection when the filter hides it, so the detail pane never shows a task that
        // is absent from the list.
        if (this.selectedTask != null && !this.filteredTasks.contains(this.selectedTask)) {
            this.selectedTask = null;
        }
        // Keeps listStartIndex valid when the list shrinks. Ten entries at start 3, filtered down
        // to 5, give max start max(0, 5-7) = 0, so the start becomes 0.
        this.clampScrollState();
    }

    private void renderTaskList(GuiGraphics graphics, int mouseX, int mouseY) {
        int listLeft = this.leftPos + TASK_LIST.left();
        int listTop = this.topPos + TASK_LIST.top();
        // Rect edges are inclusive, so one is added to get the exclusive right and bottom bounds
        // that fill and enableScissor use.
        int listRight = this.leftPos + TASK_LIST.right() + 1;
        int listBottom = this.topPos + TASK_LIST.bottom() + 1;
        // The scissor clips titles and highlights to the list box. The finally block disables it
        // even on the early return for an empty list.
        graphics.enableScissor(listLeft, listTop, listRight, listBottom);
        try {
            if (this.filteredTasks.isEmpty()) {
                return;
            }

            int visibleRows = this.getVisibleRows();
            int rowY = listTop;
            // Draws up to getVisibleRows rows starting at listStartIndex, stopping early at the
            // end of the list.
            for (int row = 0; row < visibleRows; row++) {
                int index = this.listStartIndex + row;
                if (index >= this.filteredTasks.size()) {
                    break;
                }

                GuildTaskEntry task = this.filteredTasks.get(index);
                // Record equality works here because selectedTask is always taken from
                // filteredTasks.
                boolean selected = task.equals(this.selectedTask);
                // Hover is tested against this row's own rectangle, which is 12 pixels tall and as
                // wide as the list.
                boolean hovered = this.isMouseOver(mouseX, mouseY, listLeft, rowY, TASK_LIST.width(), TASK_ROW_HEIGHT);
                if (selected || hovered) {
                    graphics.fill(listLeft, rowY, listRight, rowY + TASK_ROW_HEIGHT,
                            selected ? SELECTED_FILL : HOVER_FILL);
                }

                // Titles are truncated to the list width minus 4, leaving 2 pixels of padding on
                // each side.
                Component title = this.shorten(task.title(), TASK_LIST.width() - 4);
                graphics.drawString(this.font, title, listLeft + 2, rowY + 2, TEXT_COLOR, false);
                rowY += TASK_ROW_HEIGHT;
            }
        } finally {
            graphics.disableScissor();
        }
    }

    private void renderTaskDetail(GuiGraphics graphics) {
        GuildTaskEntry task = this.selectedTask;
        if (task == null) {
            return;
        }

        // Keep the bottom of the detail area free for the status and remaining-time lines.
        Rect textArea = new Rect(TASK_DETAIL.left(), TASK_DETAIL.top(), TASK_DETAIL.right(),
                TASK_DETAIL.bottom() - this.font.lineHeight * 2 - 4);
        // Both variants draw into the shortened textArea, and renderTaskStatus then uses the
        // reserved strip. With a 9-pixel line height, the text stops at panel row 148 - 18 - 4 =
        // 126.
        if (task.source() == TaskSource.DWARF) {
            this.renderDwarfTaskDetail(graphics, task.id(), textArea);
        } else {
            this.renderGuildTaskDetail(graphics, task.id(), textArea);
        }
        this.renderTaskStatus(graphics, task);
    }

    /**
     * Stacks the description, then optional party, paused and target blocks, then the rewards,
     * top-down. Drawing stops at the first line that would cross the area bottom.
     */
    private void renderGuildTaskDetail(GuiGraphics graphics, ResourceLocation taskId, Rect area) {
        GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(taskId).orElse(null);
        // Unknown ids show the raw id instead of task text.
        if (task == null) {
            this.drawWrappedText(graphics, Component.literal(taskId.toString()), area, TEXT_COLOR);
            return;
        }

        int x = this.leftPos + area.left();
        int y = this.topPos + area.top();
        int right = this.leftPos + area.right() + 1;
        int bottom = this.topPos + area.bottom() + 1;
        graphics.enableScissor(x, y, right, bottom);
        try {
            int drawY = y;
            Component description = Component.translatable(task.descriptionKey());
            for (FormattedCharSequence line : this.font.split(description, area.width())) {
                // A line is drawn only if it fits entirely inside the area. The early return still
                // passes through finally, so the scissor is disabled.
                if (drawY + this.font.lineHeight > bottom) {
                    return;
                }
                graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                // Lines advance by lineHeight + 1, leaving a one-pixel gap between them.
                drawY += this.font.lineHeight + 1;
            }

            Optional<Component> partyText = partyTaskText(taskId);
            if (partyText.isPresent()) {
                // Each optional block starts two pixels below the previous block.
                drawY += 2;
                for (FormattedCharSequence line : this.font.split(partyText.get(), area.width())) {
                    if (drawY + this.font.lineHeight > bottom) {
                        return;
                    }
                    graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                    drawY += this.font.lineHeight + 1;
                }
            }

            Optional<Component> partyPausedText = partyPausedText(taskId, task);
            if (partyPausedText.isPresent()) {
                drawY += 2;
                for (FormattedCharSequence line : this.font.split(partyPausedText.get(), area.width())) {
                    if (drawY + this.font.lineHeight > bottom) {
                        return;
                    }
                    graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                    drawY += this.font.lineHeight + 1;
                }
            }

            Optional<Component> targetText = targetCoordinatesText(taskId);
            if (targetText.isPresent()) {
                drawY += 2;
                for (FormattedCharSequence line : this.font.split(targetText.get(), area.width())) {
                    if (drawY + this.font.lineHeight > bottom) {
                        return;
                    }
                    graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                    drawY += this.font.lineHeight + 1;
                }
            }

            // Rewards get a 4-pixel gap and start only if their first line fits. drawRewardText
            // does not check the bottom, so its later lines are clipped only by the scissor.
            drawY += 4;
            if (drawY + this.font.lineHeight <= bottom) {
                this.drawRewardText(graphics, task, taskId, x, drawY, area.width());
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Same layout as the guild variant but with only the description and the rewards. There are no
     * party, paused or target blocks.
     */
    private void renderDwarfTaskDetail(GuiGraphics graphics, ResourceLocation taskId, Rect area) {
        DwarfTaskDefinitions.DwarfTaskDefinition task = DwarfTaskDefinitions.get(taskId).orElse(null);
        if (task == null) {
            this.drawWrappedText(graphics, Component.literal(taskId.toString()), area, TEXT_COLOR);
            return;
        }

        int x = this.leftPos + area.left();
        int y = this.topPos + area.top();
        int right = this.leftPos + area.right() + 1;
        int bottom = this.topPos + area.bottom() + 1;
        graphics.enableScissor(x, y, right, bottom);
        try {
            int drawY = y;
            Component description = Component.translatable(task.descriptionKey());
            for (FormattedCharSequence line : this.font.split(description, area.width())) {
                if (drawY + this.font.lineHeight > bottom) {
                    return;
                }
                graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                drawY += this.font.lineHeight + 1;
            }
            drawY += 4;
            if (drawY + this.font.lineHeight <= bottom) {
                this.drawDwarfRewardText(graphics, task, taskId, x, drawY, area.width());
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Right-aligns a status line at the bottom of the detail pane. For timed active tasks it also
     * draws a remaining-time line just above it.
     */
    private void renderTaskStatus(GuiGraphics graphics, GuildTaskEntry task) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        if (task.source() == TaskSource.DWARF) {
            this.renderDwarfTaskStatus(graphics, task.id());
            return;
        }

        GuildTaskDefinitions.GuildTaskDefinition definition = GuildTaskDefinitions.get(task.id()).orElse(null);
        if (definition == null) {
            return;
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        int currentAmount = this.currentTaskAmount(task.id(), definition, data);
        GuildTaskBoardData.ActiveTask activeTask = data.activeTask(task.id()).orElse(null);
        // Precedence is paused, then complete, then progress. A paused party task shows paused
        // even when its goal is already met.
        Component status = this.isPartyTaskPaused(task.id(), definition)
                ? Component.translatable("screen.elnovan.task.status.party_paused")
                : this.isTaskComplete(task.id(), definition, data)
                ? Component.translatable("screen.elnovan.task.status.complete")
                : this.taskProgressText(definition, activeTask, currentAmount);
        // Truncated to the pane width so right-alignment can never push the text left of the pane.
        status = this.shorten(status, TASK_DETAIL.width());
        // Right-aligned so the text ends at the pane's exclusive right edge, TASK_DETAIL.right() +
        // 1.
        int statusX = this.leftPos + TASK_DETAIL.right() + 1 - this.font.width(status);
        // The line sits flush with the pane bottom. With a 9-pixel font it starts at panel row 148
        // + 1 - 9 = 140.
        int statusY = this.topPos + TASK_DETAIL.bottom() + 1 - this.font.lineHeight;
        // A positive limit stored on the active task takes priority; otherwise the definition's
        // effective limit applies. A result of zero or less means the task is untimed.
        int timeLimitTicks = activeTask == null || activeTask.taskTimeLimitTicks() <= 0
                ? definition.effectiveTimeLimitTicks()
                : activeTask.taskTimeLimitTicks();
        // The remaining time needs an active task and a loaded level for the current game time. A
        // missing remaining value is shown as zero.
        if (activeTask != null && timeLimitTicks > 0 && this.minecraft.level != null) {
            long remainingTicks = data.remainingTaskTicks(task.id(), this.minecraft.level.getGameTime(), timeLimitTicks).orElse(0L);
            Component remaining = Component.translatable("screen.elnovan.task.remaining_time",
                    GuildTaskTime.formatCommissionDayDurationText(remainingTicks));
            remaining = this.shorten(remaining, TASK_DETAIL.width());
            int remainingX = this.leftPos + TASK_DETAIL.right() + 1 - this.font.width(remaining);
            // Placed one line plus 2 pixels above the status line.
            int remainingY = statusY - this.font.lineHeight - 2;
            graphics.drawString(this.font, remaining, remainingX, remainingY, TEXT_COLOR, false);
        }
        graphics.drawString(this.font, status, statusX, statusY, TEXT_COLOR, false);
    }

    private void renderDwarfTaskStatus(GuiGraphics graphics, ResourceLocation taskId) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        DwarfTaskDefinitions.DwarfTaskDefinition definition = DwarfTaskDefinitions.get(taskId).orElse(null);
        DwarfTaskData data = this.minecraft.player.getData(GuildAttachments.DWARF_TASK);
        if (definition == null || !data.hasActiveTask()) {
            return;
        }

        // The required count comes from the dwarf data, falling back to the definition's count.
        // Progress is read live from the inventory and capped at that count.
        int requiredCount = data.requiredCountOrDefault(definition.requiredCount());
        int currentAmount = Math.min(this.countInventoryItems(definition), requiredCount);
        Component status = currentAmount >= requiredCount
                ? Component.translatable("screen.elnovan.task.status.complete")
                : Component.translatable("screen.elnovan.task.status.item_progress", currentAmount, requiredCount);
        status = this.shorten(status, TASK_DETAIL.width());
        int statusX = this.leftPos + TASK_DETAIL.right() + 1 - this.font.width(status);
        int statusY = this.topPos + TASK_DETAIL.bottom() + 1 - this.font.lineHeight;
        // The dwarf time limit comes only from the definition, with no per-task override.
        if (this.minecraft.level != null && definition.timeLimitTicks() > 0) {
            long remainingTicks = data.remainingTicks(this.minecraft.level.getGameTime(), definition.timeLimitTicks());
            Component remaining = Component.translatable("screen.elnovan.task.remaining_time",
                    GuildTaskTime.formatCommissionDayDurationText(remainingTicks));
            remaining = this.shorten(remaining, TASK_DETAIL.width());
            int remainingX = this.leftPos + TASK_DETAIL.right() + 1 - this.font.width(remaining);
            int remainingY = statusY - this.font.lineHeight - 2;
            graphics.drawString(this.font, remaining, remainingX, remainingY, TEXT_COLOR, false);
        }
        graphics.drawString(this.font, status, statusX, statusY, TEXT_COLOR, false);
    }

    /**
     * Item and visit tasks show the definition's required count. Kill tasks use the active task's
     * required count when present, falling back to the definition's kill count.
     */
    private Component taskProgressText(GuildTaskDefinitions.GuildTaskDefinition task,
                                       GuildTaskBoardData.ActiveTask activeTask,
                                       int currentAmount) {
        if (task.isItemTask()) {
            return Component.translatable("screen.elnovan.task.status.item_progress",
                    currentAmount, task.requiredCount());
        }
        if (task.isVisitStructureTask()) {
            return Component.translatable("screen.elnovan.task.status.visit_progress",
                    currentAmount, task.requiredCount());
        }
        int requiredKills = activeTask == null ? task.requiredKills() : activeTask.requiredCountOrDefault(task.requiredKills());
        return Component.translatable("screen.elnovan.task.status.kill_progress",
                currentAmount, requiredKills);
    }

    private boolean isTaskComplete(ResourceLocation taskId,
                                   GuildTaskDefinitions.GuildTaskDefinition task,
                                   GuildTaskBoardData data) {
        // Item tasks are judged live from the inventory, so they show complete only while enough
        // items are held. Other task types read the stored completion flag.
        if (task.isItemTask()) {
            return this.countInventoryItems(task) >= task.requiredCount();
        }
        return data.isTaskComplete(taskId);
    }

    private int currentTaskAmount(ResourceLocation taskId,
                                  GuildTaskDefinitions.GuildTaskDefinition task,
                                  GuildTaskBoardData data) {
        if (task.isItemTask()) {
            // Item progress is the held count capped at the requirement; for example, holding 40
            // with 32 required shows 32. Other task types read stored progress.
            return Math.min(this.countInventoryItems(task), task.requiredCount());
        }
        return data.taskProgress(taskId);
    }

    private int countInventoryItems(GuildTaskDefinitions.GuildTaskDefinition task) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return 0;
        }
        int count = 0;
        // Sums stack sizes over every slot the player inventory reports, adding only stacks that
        // match the task's item or tag.
        for (int slot = 0; slot < this.minecraft.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(slot);
            if (this.matchesRequiredItem(stack, task)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    private int countInventoryItems(DwarfTaskDefinitions.DwarfTaskDefinition task) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return 0;
        }
        // With a required item set, this counts how many distinct listed items are held at least
        // once, not how many units. Holding 5 of one listed item and 1 of another gives 2. Ids
        // that resolve to air are skipped.
        if (task.hasRequiredItemSet()) {
            int count = 0;
            for (ResourceLocation itemId : task.requiredItems()) {
                Item item = BuiltInRegistries.ITEM.get(itemId);
                if (item != Items.AIR && this.countInventoryItem(item) > 0) {
                    count++;
                }
            }
            return count;
        }

        // Otherwise it sums the units of the single required item, giving 0 if that id resolves to
        // air.
        Item item = BuiltInRegistries.ITEM.get(task.requiredItem());
        if (item == Items.AIR) {
            return 0;
        }
        return this.countInventoryItem(item);
    }

    private int countInventoryItem(Item item) {
        // Has no null check of its own; the caller checks minecraft and player first.
        int count = 0;
        for (int slot = 0; slot < this.minecraft.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(slot);
            if (stack.is(item)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * A stack matches if it is the required item or, failing that, carries the required tag;
     * either requirement may be absent. A required item that resolves to air never matches, but
     * the tag check still runs.
     */
    private boolean matchesRequiredItem(ItemStack stack, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (stack.isEmpty()) {
            return false;
        }
        if (task.requiredItem().isPresent()) {
            Item item = BuiltInRegistries.ITEM.get(task.requiredItem().get());
            if (item != Items.AIR && stack.is(item)) {
                return true;
            }
        }
        if (task.requiredItemTag().isPresent()) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, task.requiredItemTag().get());
            return stack.is(tag);
        }
        return false;
    }

    private void drawRewardText(GuiGraphics graphics, GuildTaskDefinitions.GuildTaskDefinition task,
                                ResourceLocation taskId, int x, int y, int maxWidth) {
        // Experience becomes an empty component when the reward is zero or negative, so its line
        // shows no visible text.
        Component reward = this.rewardText(task);
        Component experience = task.experienceReward() > 0
                ? Component.translatable("screen.elnovan.task.reward_experience_line", task.experienceReward())
                : Component.empty();

        int drawY = y;
        FormattedCharSequence lastRewardLine = null;
        // Draws the wrapped reward lines with no bottom check; the caller's scissor clips any
        // overflow.
        for (FormattedCharSequence line : this.font.split(reward, maxWidth)) {
            graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
            lastRewardLine = line;
            drawY += this.font.lineHeight + 1;
        }

        // 12 pixels is the icon's drawn size at REWARD_ICON_SCALE (16 × 0.75).
        int iconSize = 12;
        int iconX = x + (lastRewardLine == null ? 0 : this.font.width(lastRewardLine)) + 3;
        // drawY has already moved lineHeight + 1 past the last line's top, so subtracting
        // lineHeight + 3 puts the icon's top 2 pixels above that line's top. This roughly centres
        // the 12-pixel icon on a 9-pixel line.
        int iconY = drawY - this.font.lineHeight - 3;
        // The icon is skipped when the reward resolves to air, when no reward line was produced,
        // or when it would cross maxWidth.
        if (!this.createRewardIconStack(taskId).isEmpty() && lastRewardLine != null
                && iconX + iconSize <= x + maxWidth) {
            this.renderRewardIcon(graphics, taskId, iconX, iconY);
        }
        // Experience goes below the reward lines and the icon row.
        for (FormattedCharSequence line : this.font.split(experience, maxWidth)) {
            graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
            drawY += this.font.lineHeight + 1;
        }
    }

    private void drawDwarfRewardText(GuiGraphics graphics, DwarfTaskDefinitions.DwarfTaskDefinition task,
                                     ResourceLocation taskId, int x, int y, int maxWidth) {
        // Uses the same reward and icon placement as drawRewardText, followed by optional random
        // bonus, reputation and experience lines, in that order.
        Component reward = this.dwarfRewardText(task);

        int drawY = y;
        FormattedCharSequence lastRewardLine = null;
        for (FormattedCharSequence line : this.font.split(reward, maxWidth)) {
            graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
            lastRewardLine = line;
            drawY += this.font.lineHeight + 1;
        }

        int iconSize = 12;
        int iconX = x + (lastRewardLine == null ? 0 : this.font.width(lastRewardLine)) + 3;
        int iconY = drawY - this.font.lineHeight - 3;
        if (!this.createDwarfRewardIconStack(taskId).isEmpty() && lastRewardLine != null
                && iconX + iconSize <= x + maxWidth) {
            this.renderDwarfRewardIcon(graphics, taskId, iconX, iconY);
        }

        // The random bonus line uses the task's own translation key when it has one, otherwise a
        // default key. Both receive the minimum and maximum counts.
        Optional<Component> randomBonus = this.dwarfRandomBonusLine(task);
        if (randomBonus.isPresent()) {
            for (FormattedCharSequence line : this.font.split(randomBonus.get(), maxWidth)) {
                graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                drawY += this.font.lineHeight + 1;
            }
        }

        // Reputation and experience lines are drawn only when their rewards are positive.
        if (task.dwarfReputationReward() > 0) {
            Component reputation = Component.translatable(
                    "screen.elnovan.dwarf_task.reward_reputation_line", task.dwarfReputationReward());
            for (FormattedCharSequence line : this.font.split(reputation, maxWidth)) {
                graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                drawY += this.font.lineHeight + 1;
            }
        }

        if (task.experienceReward() > 0) {
            Component experience = Component.translatable(
                    "screen.elnovan.task.reward_experience_line", task.experienceReward());
            for (FormattedCharSequence line : this.font.split(experience, maxWidth)) {
                graphics.drawString(this.font, line, x, drawY, TEXT_COLOR, false);
                drawY += this.font.lineHeight + 1;
            }
        }
    }

    /**
     * Search-only reward text: the reward item, followed by an experience suffix when experience
     * is positive. It uses the non-line translation key.
     */
    private Component rewardSearchText(GuildTaskDefinitions.GuildTaskDefinition task) {
        Component reward = this.rewardText(task);
        if (task.experienceReward() <= 0) {
            return reward;
        }
        return Component.empty()
                .append(reward)
                .append(Component.translatable("screen.elnovan.task.reward_experience",
                        task.experienceReward()));
    }

    /**
     * Concatenates the reward item, the random bonus summary, reputation and experience, each
     * included only when present or positive.
     */
    private Component dwarfRewardSearchText(DwarfTaskDefinitions.DwarfTaskDefinition task) {
        Component reward = this.dwarfRewardText(task);
        MutableComponent result = Component.empty().append(reward);
        this.dwarfRandomBonusSearchText(task).ifPresent(result::append);
        if (task.dwarfReputationReward() > 0) {
            result.append(Component.translatable(
                    "screen.elnovan.dwarf_task.reward_reputation", task.dwarfReputationReward()));
        }
        if (task.experienceReward() > 0) {
            result.append(Component.translatable(
                    "screen.elnovan.task.reward_experience", task.experienceReward()));
        }
        return result;
    }

    /**
     * Reward ids that resolve to air show the raw id as the item name, so the text still renders;
     * the icon is suppressed separately.
     */
    private Component rewardText(GuildTaskDefinitions.GuildTaskDefinition task) {
        Item item = BuiltInRegistries.ITEM.get(task.rewardItem());
        Component itemName = item == Items.AIR ? Component.literal(task.rewardItem().toString()) : item.getDescription();
        return Component.translatable("screen.elnovan.task.reward_item", task.rewardCount(), itemName);
    }

    private Component dwarfRewardText(DwarfTaskDefinitions.DwarfTaskDefinition task) {
        Item item = BuiltInRegistries.ITEM.get(task.rewardItem());
        Component itemName = item == Items.AIR ? Component.literal(task.rewardItem().toString()) : item.getDescription();
        return Component.translatable("screen.elnovan.task.reward_item", task.rewardCount(), itemName);
    }

    /**
     * Always uses the fixed search key, even when the task defines its own bonus text key.
     */
    private Optional<Component> dwarfRandomBonusSearchText(DwarfTaskDefinitions.DwarfTaskDefinition task) {
        if (!task.hasRandomBonusRewards()) {
            return Optional.empty();
        }
        return Optional.of(Component.translatable("screen.elnovan.dwarf_task.reward_random_bonus_search",
                task.randomBonusMinCount(), task.randomBonusMaxCount()));
    }

    private Optional<Component> dwarfRandomBonusLine(DwarfTaskDefinitions.DwarfTaskDefinition task) {
        if (!task.hasRandomBonusRewards()) {
            return Optional.empty();
        }
        if (task.randomBonusTextKey().isPresent()) {
            return Optional.of(Component.translatable(task.randomBonusTextKey().get(),
                    task.randomBonusMinCount(), task.randomBonusMaxCount()));
        }
        return Optional.of(Component.translatable("screen.elnovan.dwarf_task.reward_random_bonus_line",
                task.randomBonusMinCount(), task.randomBonusMaxCount()));
    }

    /**
     * Returns the party line only when the active task is bound to a party leader and the client
     * knows the party name.
     */
    private Optional<Component> partyTaskText(ResourceLocation taskId) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return Optional.empty();
        }
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        if (data.activeTask(taskId).flatMap(GuildTaskBoardData.ActiveTask::partyLeaderId).isEmpty()) {
            return Optional.empty();
        }
        return GuildPartyClient.currentPartyName()
                .map(partyName -> Component.translatable("screen.elnovan.task.party", partyName));
    }

    private Optional<Component> partyPausedText(ResourceLocation taskId, GuildTaskDefinitions.GuildTaskDefinition task) {
        return this.isPartyTaskPaused(taskId, task)
                ? Optional.of(Component.translatable("screen.elnovan.task.status.party_paused"))
                : Optional.empty();
    }

    /**
     * Looks the id up among the active tasks; an id that is not active yields empty.
     */
    private Optional<Component> targetCoordinatesText(ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null) {
            return Optional.empty();
        }

        return this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD).activeTask(taskId)
                .flatMap(this::targetCoordinatesText);
    }

    /**
     * A target needs both X and Z. Once the task is complete, visit tasks report reached and kill
     * tasks report defeated instead of coordinates.
     */
    private Optional<Component> targetCoordinatesText(GuildTaskBoardData.ActiveTask task) {
        if (task.targetX().isEmpty() || task.targetZ().isEmpty()) {
            return Optional.empty();
        }

        if (this.isActiveTaskComplete(task)) {
            if (GuildTaskDefinitions.get(task.taskId())
                    .map(GuildTaskDefinitions.GuildTaskDefinition::isVisitStructureTask)
                    .orElse(false)) {
                return Optional.of(Component.translatable("screen.elnovan.task.target_reached"));
            }
            return Optional.of(Component.translatable("screen.elnovan.task.target_defeated"));
        }

        return Optional.of(Component.translatable("screen.elnovan.task.target_coordinates",
                task.targetX().get(), task.targetZ().get()));
    }

    /**
     * Complete means progress >= the required count, using the active task's count or else the
     * definition's. Only kill and visit tasks can count as complete here; unknown ids and item
     * tasks never do.
     */
    private boolean isActiveTaskComplete(GuildTaskBoardData.ActiveTask activeTask) {
        return GuildTaskDefinitions.get(activeTask.taskId())
                .filter(task -> task.isKillTask() || task.isVisitStructureTask())
                .map(task -> activeTask.taskProgress() >= activeTask.requiredCountOrDefault(task.requiredCount()))
                .orElse(false);
    }

    /**
     * Paused requires all three: a party-only definition, an undermanned client party, and an
     * active task bound to a party leader. Any null input or a missing player gives false.
     */
    private boolean isPartyTaskPaused(ResourceLocation taskId, GuildTaskDefinitions.GuildTaskDefinition task) {
        if (taskId == null || task == null || !task.partyOnly() || this.minecraft == null || this.minecraft.player == null) {
            return false;
        }
        if (!GuildPartyClient.isPartyUndermanned()) {
            return false;
        }
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        return data.activeTask(taskId).flatMap(GuildTaskBoardData.ActiveTask::partyLeaderId).isPresent();
    }

    private void renderScrollBar(GuiGraphics graphics) {
        if (!this.isScrollBarActive()) {
            return;
        }

        int x = this.leftPos + SCROLL_BAR.left();
        // Thumb y is the bar top + round(82 × scrollOffset); at offset 0.5 that is 41 pixels down.
        // The thumb is inset one pixel from the bar's left edge.
        int y = this.topPos + SCROLL_BAR.top() + Math.round((SCROLL_BAR.height() - SCROLL_THUMB_HEIGHT) * this.scrollOffset);
        graphics.fill(x + 1, y, this.leftPos + SCROLL_BAR.right(), y + SCROLL_THUMB_HEIGHT, SCROLL_THUMB_COLOR);
    }

    /**
     * Moves exactly one row per wheel event, whatever the delta size; a positive delta moves
     * toward the top. From start 2, a delta of +1 gives start 1 and offset 1/maxStart.
     */
    private boolean scrollList(double deltaY) {
        if (!this.isScrollBarActive()) {
            return false;
        }

        int maxStart = this.getMaxListStartIndex();
        this.listStartIndex = Mth.clamp(this.listStartIndex - (int) Math.signum(deltaY), 0, maxStart);
        this.scrollOffset = maxStart == 0 ? 0.0F : (float) this.listStartIndex / maxStart;
        return true;
    }

    /**
     * Keeps the thumb centred on the pointer: offset = (mouseY - top - 6.5) / 82, clamped to 0..1,
     * then rounded to a start row. With 10 entries (max start 3), a pointer 47.5 pixels below the
     * bar top gives offset 0.5 and start round(1.5) = 2.
     */
    private void updateScrollFromMouse(double mouseY) {
        if (!this.isScrollBarActive()) {
            return;
        }

        int top = this.topPos + SCROLL_BAR.top();
        int maxStart = this.getMaxListStartIndex();
        this.scrollOffset = Mth.clamp((float) ((mouseY - top - SCROLL_THUMB_HEIGHT / 2.0) / (SCROLL_BAR.height() - SCROLL_THUMB_HEIGHT)), 0.0F, 1.0F);
        // Unlike scrollList and clampScrollState, this leaves scrollOffset unsnapped, so the thumb
        // follows the pointer smoothly between rows.
        this.listStartIndex = Mth.clamp(Math.round(this.scrollOffset * maxStart), 0, maxStart);
    }

    /**
     * Recomputes the offset from the clamped row so the thumb matches the rows after the list
     * changes.
     */
    private void clampScrollState() {
        int maxStart = this.getMaxListStartIndex();
        this.listStartIndex = Mth.clamp(this.listStartIndex, 0, maxStart);
        this.scrollOffset = maxStart == 0 ? 0.0F : (float) this.listStartIndex / maxStart;
    }

    /**
     * The bar is active only when the filtered entries exceed the 7 visible rows.
     */
    private boolean isScrollBarActive() {
        return this.filteredTasks.size() > this.getVisibleRows();
    }

    private int getVisibleRows() {
        // The floor of 1 covers a list area shorter than one row.
        return Math.max(1, TASK_LIST.height() / TASK_ROW_HEIGHT);
    }

    private int getMaxListStartIndex() {
        // Ten entries with 7 visible rows give a largest start index of 3; a list that fits gives
        // 0.
        return Math.max(0, this.filteredTasks.size() - this.getVisibleRows());
    }

    /**
     * Word-wraps text to the area width, drawing only lines that fit entirely, with the scissor
     * released in finally.
     */
    private void drawWrappedText(GuiGraphics graphics, Component text, Rect area, int color) {
        int x = this.leftPos + area.left();
        int y = this.topPos + area.top();
        int right = this.leftPos + area.right() + 1;
        int bottom = this.topPos + area.bottom() + 1;
        graphics.enableScissor(x, y, right, bottom);
        try {
            int drawY = y;
            for (FormattedCharSequence line : this.font.split(text, area.width())) {
                if (drawY + this.font.lineHeight > bottom) {
                    return;
                }
                graphics.drawString(this.font, line, x, drawY, color, false);
                drawY += this.font.lineHeight + 1;
            }
        } finally {
            graphics.disableScissor();
        }
    }

    /**
     * Raises the icon to z 100 and scales it to 75% around its top-left corner. The pose is popped
     * in finally so the transform never leaks into later drawing.
     */
    private void renderRewardIcon(GuiGraphics graphics, ResourceLocation taskId, int x, int y) {
        ItemStack stack = this.createRewardIconStack(taskId);
        if (stack.isEmpty()) {
            return;
        }

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 100.0F);
            graphics.pose().scale(REWARD_ICON_SCALE, REWARD_ICON_SCALE, 1.0F);
            graphics.renderItem(stack, 0, 0);
        } finally {
            graphics.pose().popPose();
        }
    }

    private void renderDwarfRewardIcon(GuiGraphics graphics, ResourceLocation taskId, int x, int y) {
        ItemStack stack = this.createDwarfRewardIconStack(taskId);
        if (stack.isEmpty()) {
            return;
        }

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 100.0F);
            graphics.pose().scale(REWARD_ICON_SCALE, REWARD_ICON_SCALE, 1.0F);
            graphics.renderItem(stack, 0, 0);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Returns EMPTY for unknown tasks or air rewards; the icon checks and renderers use that
     * emptiness to skip the icon.
     */
    private ItemStack createRewardIconStack(ResourceLocation taskId) {
        GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(taskId).orElse(null);
        if (task == null) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(task.rewardItem());
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    private ItemStack createDwarfRewardIconStack(ResourceLocation taskId) {
        DwarfTaskDefinitions.DwarfTaskDefinition task = DwarfTaskDefinitions.get(taskId).orElse(null);
        if (task == null) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(task.rewardItem());
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it keeps the longest prefix of the plain
     * string whose width plus the width of "..." stays within maxWidth, keeping only the root
     * style. If not even one character fits, only "..." remains.
     */
    private Component shorten(Component text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        String value = text.getString();
        String suffix = "...";
        int suffixWidth = this.font.width(suffix);
        int stopAt = 0;
        for (int i = 1; i <= value.length(); i++) {
            if (this.font.width(value.substring(0, i)) + suffixWidth > maxWidth) {
                break;
            }
            stopAt = i;
        }
        return Component.literal(value.substring(0, stopAt) + suffix).setStyle(text.getStyle());
    }

    private boolean isMouseOver(double mouseX, double mouseY, Rect rect) {
        return this.isMouseOver(mouseX, mouseY, this.leftPos + rect.left(), this.topPos + rect.top(),
                rect.width(), rect.height());
    }

    /**
     * A half-open test: the right and bottom edges are excluded. Because Rect widths are
     * inclusive, this covers exactly the Rect's pixels.
     */
    private boolean isMouseOver(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * Edges are inclusive, so width and height add one; TASK_DETAIL is 159-14+1 = 146 wide.
     */
    private record Rect(int left, int top, int right, int bottom) {
        private int width() {
            return this.right - this.left + 1;
        }

        private int height() {
            return this.bottom - this.top + 1;
        }
    }

    /**
     * Record equality compares id, title, detail and source, so a rebuilt entry may not equal the
     * old one. That is why tick matches the selection by id and source.
     */
    protected record GuildTaskEntry(ResourceLocation id, Component title, Component detail, TaskSource source) {
        /**
         * Expects an already lower-cased filter and compares it against the resolved strings of
         * title and detail, including translated text.
         */
        private boolean matches(String filter) {
            return this.title.getString().toLowerCase(Locale.ROOT).contains(filter)
                    || this.detail.getString().toLowerCase(Locale.ROOT).contains(filter);
        }
    }

    /**
     * Chooses which definitions, detail layout and status logic apply to an entry. The selection
     * lookup in tick also compares the source, so a guild and a dwarf entry with the same id stay
     * distinct.
     */
    private enum TaskSource {
        GUILD,
        DWARF
    }
}
