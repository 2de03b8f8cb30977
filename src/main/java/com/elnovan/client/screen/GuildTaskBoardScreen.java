/*
 * Draws a guild task board from the player's synced task-board attachment and sends payloads to
 * the server so the player can accept, complete or dismiss tasks. init lays out paper sprites in
 * board-local coordinates. Each tick compares a snapshot of the data, rebuilds the paper list when
 * it changes, then advances the popup and slide animations. Clicking a paper opens a popup whose
 * button sends an accept or complete request; an accept waits in pendingAcceptTaskId until
 * handleAcceptTaskResult reports the server's answer, which starts a slide into the personal area.
 * A second mode shows only the popup for one carried task.
 */
package com.elnovan.client.screen;

import com.mojang.math.Axis;
import com.elnovan.client.GuildPartyClient;
import com.elnovan.config.GuildConfig;
import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildTaskBoardData;
import com.elnovan.data.GuildTaskDefinitions;
import com.elnovan.data.GuildTaskTime;
import com.elnovan.network.AcceptGuildTaskPayload;
import com.elnovan.network.CloseDialoguePayload;
import com.elnovan.network.CompleteGuildTaskPayload;
import com.elnovan.network.DismissFailedGuildTaskPayload;
import com.elnovan.registry.GuildAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Screen that places task papers with a seeded random layout inside two board areas and keeps that
 * layout across rebuilds where it can; taskPapers, openPaper, movingPaper and the pending accept
 * fields are the state shared by rendering, input and ticking.
 */
public class GuildTaskBoardScreen extends Screen {
    /**
     * Board background and every paper sprite are cut from this sheet; it and the content sheet
     * are both blitted as 256x256 textures.
     */
    private static final ResourceLocation BOARD_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "elnovan",
        "textures/gui/task_board.png"
    );
    /**
     * Large paper shown in the popup, and also the source of the accept and complete button
     * sprites.
     */
    private static final ResourceLocation CONTENT_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "elnovan",
        "textures/gui/task_content_paper.png"
    );
    /**
     * Rank tab sheet, blitted as a 64x64 texture, holding the narrow and wide tab sprites and a
     * row of rank letters.
     */
    private static final ResourceLocation RANK_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath(
        "elnovan",
        "textures/gui/task_rank_tab.png"
    );
    private static final int TEXTURE_SIZE = 256;
    private static final int RANK_TAB_TEXTURE_SIZE = 64;
    /**
     * Board size in board-local units; paper positions, areas and rank tabs all live in this space
     * and are scaled together by boardScale.
     */
    private static final int BOARD_WIDTH = 227;
    private static final int BOARD_HEIGHT = 138;
    /**
     * Largest scale used; calculateBoardScale goes below it to fit small windows.
     */
    private static final float BOARD_SCALE = 1.35F;
    /**
     * Rect corners are inclusive, so this is an 18x12 sprite and the hover sprite below is 28x12;
     * both are drawn with their right edge at board x 0.
     */
    private static final Rect RANK_TAB_DEFAULT_SRC = new Rect(0, 0, 17, 11);
    private static final Rect RANK_TAB_HOVER_SRC = new Rect(0, 12, 27, 23);
    /**
     * Destination of a rank letter relative to the tab's top-left: a 6x9 box that the 5x8 source
     * letter is stretched into.
     */
    private static final Rect RANK_TAB_LETTER_DEST = new Rect(9, 2, 14, 10);
    /**
     * Letters sit in one row starting at (2, 26), each 5 wide with a 2-pixel gap, so letter i
     * starts at x 2 + 7i.
     */
    private static final int RANK_TAB_LETTER_SOURCE_X = 2;
    private static final int RANK_TAB_LETTER_SOURCE_Y = 26;
    private static final int RANK_TAB_LETTER_SOURCE_WIDTH = 5;
    private static final int RANK_TAB_LETTER_SOURCE_HEIGHT = 8;
    private static final int RANK_TAB_LETTER_GAP = 2;
    /**
     * Tab i starts at y 8 + 13i, using the hover sprite height of 12 plus a 1-pixel gap.
     */
    private static final int RANK_TAB_START_Y = 8;
    private static final int RANK_TAB_GAP = 1;
    /**
     * Paper sprites are 21x21 (the failed one 21x22) and are stretched to the 26x26 display size
     * when drawn.
     */
    private static final Rect TASK_PAPER_SRC = new Rect(2, 140, 22, 160);
    private static final Rect COMPLETED_TASK_PAPER_SRC = new Rect(24, 140, 44, 160);
    private static final Rect FAILED_TASK_PAPER_SRC = new Rect(46, 140, 66, 161);
    private static final Rect BOUNTY_TASK_PAPER_SRC = new Rect(2, 162, 22, 182);
    private static final Rect COMPLETED_BOUNTY_TASK_PAPER_SRC = new Rect(24, 162, 44, 182);
    private static final int TASK_PAPER_DISPLAY_WIDTH = 26;
    private static final int TASK_PAPER_DISPLAY_HEIGHT = 26;
    /**
     * Inclusive board-local areas: the commission area is 135x123 and holds available and debug
     * papers; the personal area is 68x123 and holds accepted and failed papers.
     */
    private static final Rect COMMISSION_TASK_AREA = new Rect(9, 8, 143, 130);
    private static final Rect PERSONAL_TASK_AREA = new Rect(153, 8, 220, 130);
    /**
     * Popup paper size in its own content space; at full size it is drawn 1.25 times larger,
     * 172.5x230 screen pixels.
     */
    private static final int CONTENT_WIDTH = 138;
    private static final int CONTENT_HEIGHT = 184;
    private static final float CONTENT_SCALE = 1.25F;
    private static final int CONTENT_TEXT_PADDING_X = 12;
    private static final int CONTENT_TEXT_PADDING_TOP = 22;
    /**
     * Wrap width for full-size text: the paper width minus the padding on both sides, 138 - 2*12.
     */
    private static final int CONTENT_TEXT_WIDTH = 114;
    /**
     * Opaque ARGB colour used for all popup text, which is drawn without a shadow.
     */
    private static final int CONTENT_TEXT_COLOR = 0xFF2B2118;
    private static final float REWARD_ICON_SCALE = 0.75F;
    /**
     * Button rectangle in content space, 60x16; every button source sprite below has the same
     * 60x16 size.
     */
    private static final Rect TASK_BUTTON_AREA = new Rect(39, 146, 98, 161);
    private static final Rect ACCEPT_BUTTON_ZH_SRC = new Rect(3, 189, 62, 204);
    private static final Rect ACCEPT_BUTTON_EN_SRC = new Rect(3, 207, 62, 222);
    private static final Rect COMPLETE_BUTTON_ZH_SRC = new Rect(65, 189, 124, 204);
    private static final Rect COMPLETE_BUTTON_EN_SRC = new Rect(65, 208, 124, 223);
    /**
     * Hovered buttons grow to 65x17 (60*1.08 = 64.8 and 16*1.08 = 17.28, rounded) and are
     * re-centred on the same rectangle.
     */
    private static final float TASK_BUTTON_HOVER_SCALE = 1.08F;
    /**
     * Vertical band of content space for the small metadata lines (party, target, time limit,
     * withdraw, reward); any line that would cross the bottom is dropped.
     */
    private static final int PAPER_META_TOP = 106;
    private static final int PAPER_META_BOTTOM = 144;
    /**
     * Metadata text is drawn at 0.72 scale; wrap widths are divided by it so the scaled lines
     * still fit the text width.
     */
    private static final float PAPER_META_TEXT_SCALE = 0.72F;
    private static final int PAPER_META_LINE_GAP = 3;
    /**
     * Animation lengths in client ticks; progress is also interpolated with partialTick between
     * ticks.
     */
    private static final int POPUP_ANIMATION_TICKS = 10;
    private static final int SLIDE_ANIMATION_TICKS = 14;
    private static final long COMMISSION_DAY_TICKS = GuildTaskTime.COMMISSION_DAY_TICKS;

    /**
     * All papers on the board in draw order: available, accepted, failed, then debug. Placement
     * checks overlap only against entries already in this list.
     */
    private final List<TaskPaper> taskPapers = new ArrayList<>();
    /**
     * When true the board itself is never drawn, only the popup for carriedTaskId, and closing
     * that popup closes the whole screen.
     */
    private final boolean openCarriedTask;
    private final ResourceLocation carriedTaskId;
    /**
     * Entity whose dialogue is released on close; -1 means none, and then no payload is sent.
     */
    private final int dialogueEntityId;
    /**
     * Screen-pixel position of the board's top-left, recomputed in init from the window size.
     */
    private int leftPos;
    private int topPos;
    private float boardScale = BOARD_SCALE;
    /**
     * Snapshot of the data last used by rebuildTaskPapers; refreshTaskPapersIfNeeded compares
     * against it to decide whether to rebuild. lastTaskComplete records whether any accepted task
     * counted as complete.
     */
    private int lastTaskCount = -1;
    private List<ResourceLocation> lastAvailableTasks = List.of();
    private List<GuildTaskBoardData.ActiveTask> lastActiveTasks = List.of();
    private List<ResourceLocation> lastFailedTasks = List.of();
    private boolean lastTaskComplete;
    /**
     * Popup state, null when no paper is open. Its animationTicks keep counting past the popup
     * length, and the button only reacts once they reach it.
     */
    private OpenTaskPaper openPaper;
    /**
     * Slide from the board to the personal area after an accepted task; while it is set, list
     * refreshes pause and both endpoints are hidden from the normal paper loop.
     */
    private MovingTaskPaper movingPaper;
    /**
     * Task sent to the server for acceptance and not yet answered; while it is set no second
     * accept can be sent and the accept button is hidden.
     */
    @Nullable
    private ResourceLocation pendingAcceptTaskId;
    /**
     * Board paper that was open when the accept was sent, used as the slide's start position.
     */
    @Nullable
    private TaskPaper pendingAcceptPaper;
    /**
     * Rank tab whose tasks fill the commission area; it falls back to the lowest rank whenever it
     * is not among the visible tabs.
     */
    private String selectedRank = GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL);
    /**
     * Ensures the dialogue release payload goes out at most once per screen.
     */
    private boolean dialogueReleased;

    /**
     * Opens the normal board with no dialogue entity to release.
     */
    public GuildTaskBoardScreen() {
        this(false, null, -1);
    }

    /**
     * Opens the normal board for a dialogue with the given entity, which is released when the
     * screen closes.
     */
    public GuildTaskBoardScreen(int dialogueEntityId) {
        this(false, null, dialogueEntityId);
    }

    private GuildTaskBoardScreen(boolean openCarriedTask, ResourceLocation carriedTaskId) {
        this(openCarriedTask, carriedTaskId, -1);
    }

    private GuildTaskBoardScreen(boolean openCarriedTask, ResourceLocation carriedTaskId, int dialogueEntityId) {
        super(Component.empty());
        this.openCarriedTask = openCarriedTask;
        this.carriedTaskId = carriedTaskId;
        this.dialogueEntityId = dialogueEntityId;
    }

    /**
     * Opens the screen in carried mode for one task; the popup appears only if the player has
     * already accepted that task when init runs.
     */
    public static GuildTaskBoardScreen openCarriedTask(ResourceLocation taskId) {
        return new GuildTaskBoardScreen(true, taskId);
    }

    /**
     * requestSync is called before laying out; tick rebuilds the layout later if the data snapshot
     * changes. With a 480x270 window the scale stays 1.35, the board draws as 306x186 (rounded)
     * and its top-left lands at (87, 42).
     */
    @Override
    protected void init() {
        GuildPartyClient.requestSync();
        this.boardScale = calculateBoardScale();
        this.leftPos = (this.width - Math.round(BOARD_WIDTH * this.boardScale)) / 2;
        this.topPos = (this.height - Math.round(BOARD_HEIGHT * this.boardScale)) / 2;
        ensureSelectedRankUnlocked();
        rebuildTaskPapers();
        if (this.openCarriedTask
            && this.minecraft != null
            && this.minecraft.player != null
            && this.carriedTaskId != null
            && this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD).hasAcceptedTask(this.carriedTaskId)) {
            // The popup starts with its animation already complete, so in carried mode it appears
            // fully open and its button works at once.
            this.openPaper = new OpenTaskPaper(personalTaskPaper(this.carriedTaskId), false, POPUP_ANIMATION_TICKS);
        }
    }

    /**
     * Refresh runs before the animations advance, so data changes seen this tick are laid out
     * before a popup or slide finishes.
     */
    @Override
    public void tick() {
        super.tick();
        refreshTaskPapersIfNeeded();
        if (this.openPaper != null) {
            this.openPaper = this.openPaper.tick();
            // A closing popup is removed once its closing animation has run the full ten ticks; in
            // carried mode that also ends the screen.
            if (this.openPaper.closing() && this.openPaper.animationTicks() >= POPUP_ANIMATION_TICKS) {
                this.openPaper = null;
                if (this.openCarriedTask && this.minecraft != null) {
                    this.minecraft.setScreen(null);
                }
            }
        }
        if (this.movingPaper != null) {
            this.movingPaper = this.movingPaper.tick();
            if (this.movingPaper.animationTicks() >= SLIDE_ANIMATION_TICKS) {
                // When the slide ends the board paper is replaced by the personal one; the
                // destination is added only if no paper for that task is present yet, so no
                // duplicate appears.
                this.taskPapers.removeIf(paper -> sameTaskPaper(paper, this.movingPaper.from()));
                if (this.taskPapers.stream().noneMatch(paper -> sameTaskPaper(paper, this.movingPaper.to()))) {
                    this.taskPapers.add(this.movingPaper.to());
                }
                this.movingPaper = null;
            }
        }
    }

    /**
     * Board content is drawn in board-local units through one translate and scale, so paper and
     * tab coordinates need no conversion here; the popup and tooltip are drawn afterwards in
     * screen pixels.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!this.openCarriedTask) {
            graphics.pose().pushPose();
            try {
                graphics.pose().translate(this.leftPos, this.topPos, 0.0F);
                graphics.pose().scale(this.boardScale, this.boardScale, 1.0F);
                graphics.blit(BOARD_TEXTURE, 0, 0, 0, 0.0F, 0.0F, BOARD_WIDTH, BOARD_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
                renderRankTabs(graphics, mouseX, mouseY);

                for (TaskPaper paper : this.taskPapers) {
                    // Both slide endpoints are skipped so the paper shows only at the interpolated
                    // position drawn by renderMovingPaper.
                    if (this.movingPaper != null && isMovingPaperEndpoint(paper)) {
                        continue;
                    }
                    Rect source = taskPaperSource(paper);
                    graphics.blit(
                        BOARD_TEXTURE,
                        paper.x(),
                        paper.y(),
                        TASK_PAPER_DISPLAY_WIDTH,
                        TASK_PAPER_DISPLAY_HEIGHT,
                        source.left(),
                        source.top(),
                        source.width(),
                        source.height(),
                        TEXTURE_SIZE,
                        TEXTURE_SIZE
                    );
                }
                renderMovingPaper(graphics, partialTick);
            } finally {
                // Popping in finally keeps the pose stack balanced even if a draw call throws.
                graphics.pose().popPose();
            }
        }

        if (this.openPaper != null) {
            renderOpenPaper(graphics, mouseX, mouseY, partialTick);
        }
        // The withdraw tooltip is suppressed while a popup is open so it is not drawn over the
        // popup.
        if (!this.openCarriedTask && this.openPaper == null) {
            renderWithdrawTooltip(graphics, mouseX, mouseY);
        }
    }

    /**
     * Only left clicks are handled. While a popup is open every left click is consumed, whether or
     * not it hit the button, so papers behind it cannot be clicked.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.mouseClicked(mouseX, mouseY, button);
        }

        if (this.openPaper != null) {
            if (button == 0 && handleOpenPaperButtonClick(mouseX, mouseY)) {
                return true;
            }
            return true;
        }

        // Screen to board-local conversion; for example with leftPos 87 and scale 1.35, mouse x
        // 120 gives floor(33 / 1.35) = 24.
        int localX = (int) Math.floor((mouseX - this.leftPos) / this.boardScale);
        int localY = (int) Math.floor((mouseY - this.topPos) / this.boardScale);
        // Rank tabs are checked first; they lie at negative board x, left of the board, so they
        // never share a point with a paper.
        if (handleRankTabClick(localX, localY)) {
            return true;
        }
        for (int i = 0; i < this.taskPapers.size(); i++) {
            TaskPaper paper = this.taskPapers.get(i);
            if (paper.bounds().contains(localX, localY)) {
                // A failed paper is dismissed instead of opened: the server is told and the paper
                // is removed from the local list straight away.
                if (paper.type() == TaskPaperType.FAILED_TASK && paper.taskId() != null) {
                    PacketDistributor.sendToServer(new DismissFailedGuildTaskPayload(paper.taskId()));
                    this.taskPapers.remove(i);
                    return true;
                }
                // Other papers open their popup from tick 0, so the grow animation and the wait
                // before the button works both start now.
                this.openPaper = new OpenTaskPaper(paper, false, 0);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    /**
     * Escape with a popup open closes only the popup, or the whole screen in carried mode; with no
     * popup it falls through to the default handling.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.openPaper != null) {
            if (this.openCarriedTask) {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(null);
                }
                return true;
            }
            // A popup that is already closing is left alone so its animation does not restart.
            if (!this.openPaper.closing()) {
                this.openPaper = new OpenTaskPaper(this.openPaper.paper(), true, 0);
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Left empty so the world stays visible behind the board without the usual darkening.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Left empty to skip the background blur.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    /**
     * Keeps the game running in single player while the board is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * The dialogue lock is released before the default close handling.
     */
    @Override
    public void onClose() {
        releaseDialogueLock();
        super.onClose();
    }

    /**
     * Sends the close payload at most once, and only when a dialogue entity was given.
     */
    private void releaseDialogueLock() {
        if (this.dialogueReleased || this.dialogueEntityId < 0) {
            return;
        }

        this.dialogueReleased = true;
        PacketDistributor.sendToServer(new CloseDialoguePayload(this.dialogueEntityId));
    }

    /**
     * Keeps an 8-pixel margin on each side and caps at BOARD_SCALE. For a 300x180 window the width
     * allows 284/227 ≈ 1.251 and the height 164/138 ≈ 1.188, so 1.188 is used. The 0.1 floor keeps
     * the scale positive on very small windows.
     */
    private float calculateBoardScale() {
        float maxWidthScale = Math.max(0.1F, (this.width - 16) / (float) BOARD_WIDTH);
        float maxHeightScale = Math.max(0.1F, (this.height - 16) / (float) BOARD_HEIGHT);
        return Math.min(BOARD_SCALE, Math.min(maxWidthScale, maxHeightScale));
    }

    /**
     * Rebuilds taskPapers from the attachment and records the snapshot that
     * refreshTaskPapersIfNeeded compares. The previous papers are copied first so matching tasks
     * keep their old positions; everything else is placed anew.
     */
    private void rebuildTaskPapers() {
        List<TaskPaper> previousPapers = List.copyOf(this.taskPapers);
        this.taskPapers.clear();

        // Without a player the board stays empty and the count snapshot is zero.
        if (this.minecraft == null || this.minecraft.player == null) {
            this.lastTaskCount = 0;
            return;
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        int count = data.debugTaskCount();
        this.lastAvailableTasks = data.availableTasks();
        this.lastActiveTasks = data.activeTasks();
        this.lastFailedTasks = data.failedTasks();
        // Completion of item tasks depends on the inventory, not the attachment, so this flag is
        // part of the snapshot and inventory changes can trigger a rebuild.
        this.lastTaskComplete = data.activeTasks().stream().anyMatch(task -> isAcceptedTaskComplete(task.taskId()));
        this.lastTaskCount = count;

        // The seed depends only on the player's UUID and a fixed constant, so a rebuild with the
        // same data repeats the same random sequence. Reused papers draw no numbers, so a new
        // paper's spot depends on how many earlier papers needed fresh placement.
        long seed = this.minecraft.player.getUUID().getMostSignificantBits()
            ^ this.minecraft.player.getUUID().getLeastSignificantBits()
            ^ 0x5441534B50415045L;
        Random random = new Random(seed);
        int nextIndex = 0;

        // Groups are placed in order, and each only has to avoid papers already added in this
        // rebuild, so earlier groups claim free space first.
        for (ResourceLocation taskId : visibleAvailableTasks(data)) {
            int index = nextIndex++;
            TaskPaper task = findReusablePaper(previousPapers, TaskPaperType.TASK, taskId, index, COMMISSION_TASK_AREA)
                .orElseGet(() -> createTaskPaper(TaskPaperType.TASK, taskId, index, random, COMMISSION_TASK_AREA));
            // A null result means no free spot was found, and the paper is left off the board.
            if (task != null) {
                this.taskPapers.add(task);
            }
        }

        // Accepted papers restart numbering at 0; failed papers below continue from the accepted
        // count because nextIndex is not reset again.
        nextIndex = 0;
        for (GuildTaskBoardData.ActiveTask activeTask : data.activeTasks()) {
            int index = nextIndex++;
            TaskPaper task = findReusablePaper(
                previousPapers,
                TaskPaperType.ACCEPTED_TASK,
                activeTask.taskId(),
                index,
                PERSONAL_TASK_AREA
            ).orElseGet(() -> createTaskPaper(TaskPaperType.ACCEPTED_TASK, activeTask.taskId(), index, random, PERSONAL_TASK_AREA));
            if (task != null) {
                this.taskPapers.add(task);
            }
        }

        for (ResourceLocation taskId : data.failedTasks()) {
            int index = nextIndex++;
            TaskPaper task = findReusablePaper(previousPapers, TaskPaperType.FAILED_TASK, taskId, index, PERSONAL_TASK_AREA)
                .orElseGet(() -> createTaskPaper(TaskPaperType.FAILED_TASK, taskId, index, random, PERSONAL_TASK_AREA));
            if (task != null) {
                this.taskPapers.add(task);
            }
        }

        // Debug papers have no task id and are matched to their previous positions by index alone.
        for (int i = 0; i < count; i++) {
            int paperIndex = i;
            TaskPaper paper = findReusablePaper(previousPapers, TaskPaperType.DEBUG, null, paperIndex, COMMISSION_TASK_AREA)
                .orElseGet(() -> createTaskPaper(TaskPaperType.DEBUG, null, paperIndex, random, COMMISSION_TASK_AREA));
            if (paper != null) {
                this.taskPapers.add(paper);
            }
        }
    }

    /**
     * Runs every tick. It is skipped while a slide runs so the slide's endpoints are not replaced
     * mid-animation; changes seen meanwhile are picked up on the tick after the slide ends.
     */
    private void refreshTaskPapersIfNeeded() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return;
        }

        if (this.movingPaper != null) {
            return;
        }

        // Checked here as well, so a tab that stopped being visible is left and the board rebuilt
        // on the same tick.
        boolean rankChanged = ensureSelectedRankUnlocked();
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        int count = data.debugTaskCount();
        boolean complete = data.activeTasks().stream().anyMatch(task -> isAcceptedTaskComplete(task.taskId()));
        // Lists are compared with equals, so a change of order alone also causes a rebuild.
        if (rankChanged
            || count != this.lastTaskCount
            || !data.availableTasks().equals(this.lastAvailableTasks)
            || !data.activeTasks().equals(this.lastActiveTasks)
            || !data.failedTasks().equals(this.lastFailedTasks)
            || complete != this.lastTaskComplete) {
            rebuildTaskPapers();
        }
        // Runs even without a rebuild, so an open available task that vanished from the data gets
        // closed.
        closeUnavailableOpenTask(data);
    }

    /**
     * Tabs hang off the left edge of the board with their right edge at board x 0. Hovered or
     * selected tabs use the wider sprite and stick out further: x -27 to 0 instead of -17 to 0.
     */
    private void renderRankTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> ranks = visibleRankTabs();
        int localX = (int) Math.floor((mouseX - this.leftPos) / this.boardScale);
        int localY = (int) Math.floor((mouseY - this.topPos) / this.boardScale);

        for (int i = 0; i < ranks.size(); i++) {
            String rank = ranks.get(i);
            boolean hovered = rankTabBounds(i).contains(localX, localY);
            boolean selected = rank.equals(this.selectedRank);
            Rect source = hovered || selected ? RANK_TAB_HOVER_SRC : RANK_TAB_DEFAULT_SRC;
            int drawX = 1 - source.width();
            int drawY = rankTabY(i);

            graphics.blit(
                RANK_TAB_TEXTURE,
                drawX,
                drawY,
                source.left(),
                source.top(),
                source.width(),
                source.height(),
                RANK_TAB_TEXTURE_SIZE,
                RANK_TAB_TEXTURE_SIZE
            );
            renderRankLetter(graphics, rank, drawX, drawY);
        }
    }

    /**
     * The rank's level index is taken as one-based; index 3 gives letter column 2 and source x 2 +
     * 2*7 = 16.
     */
    private void renderRankLetter(GuiGraphics graphics, String rank, int tabX, int tabY) {
        int rankIndex = GuildLevelData.levelIndexForRank(rank) - 1;
        int sourceX = RANK_TAB_LETTER_SOURCE_X + rankIndex * (RANK_TAB_LETTER_SOURCE_WIDTH + RANK_TAB_LETTER_GAP);
        graphics.blit(
            RANK_TAB_TEXTURE,
            tabX + RANK_TAB_LETTER_DEST.left(),
            tabY + RANK_TAB_LETTER_DEST.top(),
            RANK_TAB_LETTER_DEST.width(),
            RANK_TAB_LETTER_DEST.height(),
            sourceX,
            RANK_TAB_LETTER_SOURCE_Y,
            RANK_TAB_LETTER_SOURCE_WIDTH,
            RANK_TAB_LETTER_SOURCE_HEIGHT,
            RANK_TAB_TEXTURE_SIZE,
            RANK_TAB_TEXTURE_SIZE
        );
    }

    /**
     * Clicking the tab that is already selected consumes the click without a rebuild.
     */
    private boolean handleRankTabClick(int localX, int localY) {
        List<String> ranks = visibleRankTabs();
        for (int i = 0; i < ranks.size(); i++) {
            if (!rankTabBounds(i).contains(localX, localY)) {
                continue;
            }

            String rank = ranks.get(i);
            if (!rank.equals(this.selectedRank)) {
                this.selectedRank = rank;
                rebuildTaskPapers();
            }
            return true;
        }
        return false;
    }

    /**
     * Hit boxes always use the wide sprite's size, x -27 to 0 and 12 rows tall, even when the
     * narrow sprite is drawn.
     */
    private Rect rankTabBounds(int index) {
        int top = rankTabY(index);
        return new Rect(1 - RANK_TAB_HOVER_SRC.width(), top, 0, top + RANK_TAB_HOVER_SRC.height() - 1);
    }

    /**
     * Tab 2, for example, starts at y 8 + 2*13 = 34.
     */
    private int rankTabY(int index) {
        return RANK_TAB_START_Y + index * (RANK_TAB_HOVER_SRC.height() + RANK_TAB_GAP);
    }

    /**
     * Returns whether the stored rank changed, which includes a rank whose normalised form differs
     * but is still visible.
     */
    private boolean ensureSelectedRankUnlocked() {
        String normalizedRank = GuildLevelData.normalizeRank(this.selectedRank);
        List<String> ranks = visibleRankTabs();
        // An unknown rank, or one no longer visible, falls back to the lowest rank.
        String nextRank = ranks.contains(normalizedRank) ? normalizedRank : GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL);
        boolean changed = !nextRank.equals(this.selectedRank);
        this.selectedRank = nextRank;
        return changed;
    }

    /**
     * Tabs are the ranks up to the player's guild level plus the rank of any available task the
     * client may show, so a higher-rank offer adds its tab. The result is sorted by level index
     * and has no duplicates.
     */
    private List<String> visibleRankTabs() {
        if (this.minecraft == null || this.minecraft.player == null) {
            // With no player only the lowest rank is offered.
            return List.of(GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL));
        }

        List<String> ranks = new ArrayList<>(
            GuildLevelData.ranksUpToLevel(this.minecraft.player.getData(GuildAttachments.GUILD_LEVEL).levelIndex())
        );
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        for (ResourceLocation taskId : data.availableTasks()) {
            GuildTaskDefinitions.get(taskId)
                .filter(this::canShowAvailableTaskOnClient)
                .map(GuildTaskDefinitions.GuildTaskDefinition::rank)
                .filter(rank -> !ranks.contains(rank))
                .ifPresent(ranks::add);
        }
        ranks.sort(Comparator.comparingInt(GuildLevelData::levelIndexForRank));
        return List.copyOf(ranks);
    }

    /**
     * Available tasks of the selected rank that the client may show; ids without a definition are
     * hidden.
     */
    private List<ResourceLocation> visibleAvailableTasks(GuildTaskBoardData data) {
        return data.availableTasks().stream()
            .filter(taskId -> GuildTaskDefinitions.get(taskId)
                .map(task -> task.isRank(this.selectedRank) && canShowAvailableTaskOnClient(task))
                .orElse(false))
            .toList();
    }

    /**
     * Solo tasks always show; party-only tasks need the player in a party that is not undermanned.
     */
    private boolean canShowAvailableTaskOnClient(GuildTaskDefinitions.GuildTaskDefinition task) {
        return !task.partyOnly()
            || GuildPartyClient.isInParty() && !GuildPartyClient.isPartyUndermanned();
    }

    /**
     * Picks a spot for a new paper fully inside area: up to 80 random tries, then a row-by-row
     * scan, else null. The last valid left edge is right - 26 + 1, so the commission area allows x
     * 9..118 and the personal area x 153..195, y 8..105.
     */
    @Nullable
    private TaskPaper createTaskPaper(TaskPaperType type, ResourceLocation taskId, int index, Random random, Rect area) {
        int minX = area.left();
        int minY = area.top();
        int maxX = area.right() - TASK_PAPER_DISPLAY_WIDTH + 1;
        int maxY = area.bottom() - TASK_PAPER_DISPLAY_HEIGHT + 1;
        for (int attempt = 0; attempt < 80; attempt++) {
            int x = minX + random.nextInt(maxX - minX + 1);
            int y = minY + random.nextInt(maxY - minY + 1);
            TaskPaper paper = new TaskPaper(type, taskId, index, x, y);
            if (!overlapsExistingPaper(paper)) {
                return paper;
            }
        }
        // The scan steps 27 pixels, one more than the paper size, leaving a one-pixel gap between
        // inclusive bounds.
        for (int y = minY; y <= maxY; y += TASK_PAPER_DISPLAY_HEIGHT + 1) {
            for (int x = minX; x <= maxX; x += TASK_PAPER_DISPLAY_WIDTH + 1) {
                TaskPaper paper = new TaskPaper(type, taskId, index, x, y);
                if (!overlapsExistingPaper(paper)) {
                    return paper;
                }
            }
        }
        return null;
    }

    /**
     * Destination for a task in the personal area: its existing accepted paper if there is one,
     * else a new spot. The paper is not added to taskPapers here; the slide end in tick does that.
     */
    private TaskPaper personalTaskPaper(ResourceLocation taskId) {
        for (TaskPaper paper : this.taskPapers) {
            if (paper.type() == TaskPaperType.ACCEPTED_TASK
                && paper.taskId() != null
                && paper.taskId().equals(taskId)) {
                return paper;
            }
        }

        // A new paper gets the next index after the accepted papers already listed.
        int index = 0;
        for (TaskPaper paper : this.taskPapers) {
            if (paper.type() == TaskPaperType.ACCEPTED_TASK) {
                index++;
            }
        }

        // Seeded from the task id's hash, so the same task tries the same spots every time.
        long seed = taskId == null ? 0L : taskId.hashCode();
        TaskPaper paper = createTaskPaper(
            TaskPaperType.ACCEPTED_TASK,
            taskId,
            index,
            new Random(seed ^ 0x504552534F4E414CL),
            PERSONAL_TASK_AREA
        );
        if (paper != null) {
            return paper;
        }

        // With no free spot the paper is centred in the personal area anyway, at (153 + 21, 8 +
        // 48) = (174, 56), on top of whatever is there.
        int x = PERSONAL_TASK_AREA.left() + (PERSONAL_TASK_AREA.width() - TASK_PAPER_DISPLAY_WIDTH) / 2;
        int y = PERSONAL_TASK_AREA.top() + (PERSONAL_TASK_AREA.height() - TASK_PAPER_DISPLAY_HEIGHT) / 2;
        return new TaskPaper(TaskPaperType.ACCEPTED_TASK, taskId, index, x, y);
    }

    /**
     * Bounds are inclusive, so papers touching edge to edge count as overlapping.
     */
    private boolean overlapsExistingPaper(TaskPaper paper) {
        for (TaskPaper existing : this.taskPapers) {
            if (paper.bounds().intersects(existing.bounds())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reuses a previous position for the same paper if it still lies fully inside area and does
     * not collide with papers already placed in this rebuild. The returned copy carries the new
     * index.
     */
    private Optional<TaskPaper> findReusablePaper(
        List<TaskPaper> papers,
        TaskPaperType type,
        @Nullable ResourceLocation taskId,
        int index,
        Rect area
    ) {
        for (TaskPaper paper : papers) {
            if (!matchesTaskPaper(paper, type, taskId, index)) {
                continue;
            }
            // Both the top-left and the bottom-right corner must be inside the area.
            if (!area.contains(paper.x(), paper.y())
                || !area.contains(paper.x() + TASK_PAPER_DISPLAY_WIDTH - 1, paper.y() + TASK_PAPER_DISPLAY_HEIGHT - 1)) {
                continue;
            }

            TaskPaper reused = new TaskPaper(type, taskId, index, paper.x(), paper.y());
            if (!overlapsExistingPaper(reused)) {
                return Optional.of(reused);
            }
        }
        return Optional.empty();
    }

    /**
     * Identity rule shared with sameTaskPaper: debug papers by index, every other type by task id;
     * a null task id never matches.
     */
    private boolean matchesTaskPaper(TaskPaper paper, TaskPaperType type, @Nullable ResourceLocation taskId, int index) {
        if (paper.type() != type) {
            return false;
        }
        if (type == TaskPaperType.DEBUG) {
            return paper.index() == index;
        }
        return paper.taskId() != null && paper.taskId().equals(taskId);
    }

    /**
     * Null-safe identity check between two papers: the type must match, then the index for debug
     * papers or the task id for the rest.
     */
    private boolean sameTaskPaper(@Nullable TaskPaper first, @Nullable TaskPaper second) {
        if (first == null || second == null || first.type() != second.type()) {
            return false;
        }
        if (first.type() == TaskPaperType.DEBUG) {
            return first.index() == second.index();
        }
        return first.taskId() != null && first.taskId().equals(second.taskId());
    }

    /**
     * Requires movingPaper to be non-null; render checks that first.
     */
    private boolean isMovingPaperEndpoint(TaskPaper paper) {
        return sameTaskPaper(paper, this.movingPaper.from()) || sameTaskPaper(paper, this.movingPaper.to());
    }

    /**
     * Chooses the sprite in order: failed type, then debug (plain sprite), then an accepted task
     * that has failed or expired, then the completed variants for complete accepted tasks. Kill
     * tasks use the bounty sprites. Available tasks never get the completed look.
     */
    private Rect taskPaperSource(TaskPaper paper) {
        if (paper.type() == TaskPaperType.FAILED_TASK) {
            return FAILED_TASK_PAPER_SRC;
        }
        if (paper.type() != TaskPaperType.TASK && paper.type() != TaskPaperType.ACCEPTED_TASK) {
            return TASK_PAPER_SRC;
        }
        if (paper.type() == TaskPaperType.ACCEPTED_TASK && isAcceptedTaskFailed(paper.taskId())) {
            return FAILED_TASK_PAPER_SRC;
        }
        boolean bountyTask = isBountyTask(paper.taskId());
        if (paper.type() == TaskPaperType.ACCEPTED_TASK && isAcceptedTaskComplete(paper.taskId())) {
            return bountyTask ? COMPLETED_BOUNTY_TASK_PAPER_SRC : COMPLETED_TASK_PAPER_SRC;
        }
        return bountyTask ? BOUNTY_TASK_PAPER_SRC : TASK_PAPER_SRC;
    }

    /**
     * Smoothstep easing 3p^2 - 2p^3 slows the start and end; at p = 0.25 the paper has covered
     * 0.15625 of the way, at 0.5 exactly half. The source paper's sprite is used in its
     * uncompleted bounty or plain form.
     */
    private void renderMovingPaper(GuiGraphics graphics, float partialTick) {
        if (this.movingPaper == null) {
            return;
        }

        float progress = Mth.clamp((this.movingPaper.animationTicks() + partialTick) / SLIDE_ANIMATION_TICKS, 0.0F, 1.0F);
        float eased = progress * progress * (3.0F - 2.0F * progress);
        int x = Math.round(Mth.lerp(eased, this.movingPaper.from().x(), this.movingPaper.to().x()));
        int y = Math.round(Mth.lerp(eased, this.movingPaper.from().y(), this.movingPaper.to().y()));
        Rect source = isBountyTask(this.movingPaper.from().taskId()) ? BOUNTY_TASK_PAPER_SRC : TASK_PAPER_SRC;
        graphics.blit(
            BOARD_TEXTURE,
            x,
            y,
            TASK_PAPER_DISPLAY_WIDTH,
            TASK_PAPER_DISPLAY_HEIGHT,
            source.left(),
            source.top(),
            source.width(),
            source.height(),
            TEXTURE_SIZE,
            TEXTURE_SIZE
        );
    }

    /**
     * Grows the popup from the clicked paper's centre to the screen centre with smoothstep easing
     * while turning from -3 to 0 degrees, and shrinks it back along the same path when closing.
     * Carried mode skips the animation.
     */
    private void renderOpenPaper(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        OpenTaskPaper current = this.openPaper;
        float progress = this.openCarriedTask
            ? 1.0F
            : Mth.clamp((current.animationTicks() + partialTick) / POPUP_ANIMATION_TICKS, 0.0F, 1.0F);
        if (current.closing()) {
            progress = 1.0F - progress;
        }
        float eased = progress * progress * (3.0F - 2.0F * progress);
        // Scale is held at 0.01 or more so the transform never collapses to zero size.
        float scale = Mth.clamp(eased, 0.01F, 1.0F);

        // Paper centre converted from board-local to screen pixels; with leftPos 87, scale 1.35
        // and paper x 9 that is 87 + 22 * 1.35 = 116.7.
        float sourceX = this.leftPos + (current.paper().x() + TASK_PAPER_DISPLAY_WIDTH / 2.0F) * this.boardScale;
        float sourceY = this.topPos + (current.paper().y() + TASK_PAPER_DISPLAY_HEIGHT / 2.0F) * this.boardScale;
        float targetX = this.width / 2.0F;
        float targetY = this.height / 2.0F;
        float centerX = Mth.lerp(eased, sourceX, targetX);
        float centerY = Mth.lerp(eased, sourceY, targetY);

        graphics.pose().pushPose();
        try {
            // Order matters: move to the centre, rotate and scale about it, then shift by half the
            // paper so it is centred on that point. Depth 80 puts the popup in front of the board.
            graphics.pose().translate(centerX, centerY, 80.0F);
            graphics.pose().mulPose(Axis.ZP.rotationDegrees(Mth.lerp(eased, -3.0F, 0.0F)));
            graphics.pose().scale(scale * CONTENT_SCALE, scale * CONTENT_SCALE, 1.0F);
            graphics.pose().translate(-CONTENT_WIDTH / 2.0F, -CONTENT_HEIGHT / 2.0F, 0.0F);
            graphics.blit(CONTENT_TEXTURE, 0, 0, 0, 0.0F, 0.0F, CONTENT_WIDTH, CONTENT_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
            renderPaperText(graphics, current.paper());
            // Text and button draw in content space, 138x184, under the transform above.
            renderTaskButton(graphics, current.paper(), mouseX, mouseY);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Debug papers show a numbered title (index + 1) and a fixed body; task papers use their
     * definition.
     */
    private void renderPaperText(GuiGraphics graphics, TaskPaper paper) {
        if (paper.type() == TaskPaperType.TASK || paper.type() == TaskPaperType.ACCEPTED_TASK) {
            renderTaskText(graphics, paper.taskId(), paper.type());
            return;
        }

        Component title = Component.translatable("screen.elnovan.task_board.debug_task.title", paper.index() + 1);
        Component body = Component.translatable("screen.elnovan.task_board.debug_task.content");
        graphics.drawString(this.font, title, CONTENT_TEXT_PADDING_X, CONTENT_TEXT_PADDING_TOP, CONTENT_TEXT_COLOR, false);
        int y = CONTENT_TEXT_PADDING_TOP + this.font.lineHeight + 8;
        for (FormattedCharSequence line : this.font.split(body, CONTENT_TEXT_WIDTH)) {
            graphics.drawString(this.font, line, CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_COLOR, false);
            y += this.font.lineHeight + 2;
        }
    }

    /**
     * Title and description come from the definition, or the raw id when it is unknown. Metadata
     * lines stack downward from y 106 in a fixed order: party, paused, target, time limit,
     * withdraw countdown (available papers only), then reward; each helper returns the next y, and
     * lines that would pass y 144 are dropped.
     */
    private void renderTaskText(GuiGraphics graphics, ResourceLocation taskId, TaskPaperType paperType) {
        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
        Component title = task.map(value -> Component.translatable(value.titleKey()))
            .orElse(Component.literal(taskId == null ? "" : taskId.toString()));
        Component description = task.map(value -> Component.translatable(value.descriptionKey()))
            .orElse(Component.empty());
        Component reward = task.map(this::rewardText).orElse(Component.empty());
        Optional<Component> partyText = partyTaskText(taskId);
        Optional<Component> partyPausedText = partyPausedText(taskId);

        Optional<Component> targetText = targetCoordinatesText(taskId);
        Optional<Component> withdrawText = paperType == TaskPaperType.TASK
            ? withdrawRemainingText(taskId)
            : Optional.empty();
        graphics.drawString(this.font, title, CONTENT_TEXT_PADDING_X, CONTENT_TEXT_PADDING_TOP, CONTENT_TEXT_COLOR, false);
        // The description starts one line plus 8 pixels below the title and stops before y 98,
        // clear of the metadata band at 106.
        int y = CONTENT_TEXT_PADDING_TOP + this.font.lineHeight + 8;
        drawWrappedPaperText(graphics, description, CONTENT_TEXT_PADDING_X, y, 98);
        y = PAPER_META_TOP;
        if (partyText.isPresent()) {
            y = drawSmallPaperWrappedText(graphics, partyText.get(), CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_WIDTH, PAPER_META_BOTTOM);
        }
        if (partyPausedText.isPresent()) {
            y = drawSmallPaperWrappedText(graphics, partyPausedText.get(), CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_WIDTH, PAPER_META_BOTTOM);
        }
        if (targetText.isPresent()) {
            y = drawSmallPaperWrappedText(graphics, targetText.get(), CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_WIDTH, PAPER_META_BOTTOM);
        }
        int timeLimitTicks = taskTimeLimitTicks(taskId);
        if (timeLimitTicks > 0) {
            Component timeLimit = Component.translatable(
                "screen.elnovan.task.time_limit",
                GuildTaskTime.formatCommissionDayDurationText(timeLimitTicks)
            );
            y = drawSmallPaperWrappedText(graphics, timeLimit, CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_WIDTH, PAPER_META_BOTTOM);
        }
        if (withdrawText.isPresent()) {
            y = drawSmallPaperWrappedText(graphics, withdrawText.get(), CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_WIDTH, PAPER_META_BOTTOM);
        }
        drawSmallPaperRewardText(graphics, reward, taskId, CONTENT_TEXT_PADDING_X, y, CONTENT_TEXT_WIDTH, PAPER_META_BOTTOM);
    }

    /**
     * Only accepted tasks with both target coordinates get a line. Once complete it reports the
     * target reached for visit-structure tasks and defeated for others; before that it shows X and
     * Z.
     */
    private Optional<Component> targetCoordinatesText(ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null) {
            return Optional.empty();
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        return data.activeTask(taskId)
            .filter(task -> task.targetX().isPresent() && task.targetZ().isPresent())
            .flatMap(task -> {
                if (data.isTaskComplete(taskId)) {
                    if (GuildTaskDefinitions.get(taskId)
                        .map(GuildTaskDefinitions.GuildTaskDefinition::isVisitStructureTask)
                        .orElse(false)) {
                        return Optional.of(Component.translatable("screen.elnovan.task.target_reached"));
                    }
                    return Optional.of(Component.translatable("screen.elnovan.task.target_defeated"));
                }
                return Optional.of(Component.translatable(
                    "screen.elnovan.task.target_coordinates",
                    task.targetX().get(),
                    task.targetZ().get()
                ));
            });
    }

    /**
     * Shows the withdraw countdown when the mouse is over an available paper that has a withdraw
     * time.
     */
    private void renderWithdrawTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        hoveredAvailableTaskPaper(mouseX, mouseY)
            .flatMap(paper -> withdrawRemainingText(paper.taskId()))
            .ifPresent(text -> graphics.renderTooltip(this.font, text, mouseX, mouseY));
    }

    /**
     * Searches from the end of the list, so the last drawn paper wins; debug, accepted and failed
     * papers are ignored.
     */
    private Optional<TaskPaper> hoveredAvailableTaskPaper(int mouseX, int mouseY) {
        int localX = (int) Math.floor((mouseX - this.leftPos) / this.boardScale);
        int localY = (int) Math.floor((mouseY - this.topPos) / this.boardScale);
        for (int i = this.taskPapers.size() - 1; i >= 0; i--) {
            TaskPaper paper = this.taskPapers.get(i);
            if (paper.type() == TaskPaperType.TASK
                && paper.taskId() != null
                && paper.bounds().contains(localX, localY)) {
                return Optional.of(paper);
            }
        }
        return Optional.empty();
    }

    /**
     * Days left before an available task is withdrawn, rounded up. With a day of D ticks, D + 1
     * remaining ticks show 2 and 0 show 0; past-due times clamp to 0. A missing or negative
     * withdraw time gives no text.
     */
    private Optional<Component> withdrawRemainingText(@Nullable ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null || this.minecraft.level == null) {
            return Optional.empty();
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        Long withdrawAt = data.availableTaskWithdrawAt().get(taskId);
        if (withdrawAt == null || withdrawAt < 0L) {
            return Optional.empty();
        }
        long remainingTicks = Math.max(0L, withdrawAt - this.minecraft.level.getGameTime());
        long days = Math.max(0L, (remainingTicks + COMMISSION_DAY_TICKS - 1L) / COMMISSION_DAY_TICKS);
        boolean partyOnly = GuildTaskDefinitions.get(taskId)
            .map(GuildTaskDefinitions.GuildTaskDefinition::partyOnly)
            .orElse(false);
        return Optional.of(Component.translatable(
            partyOnly
                ? "screen.elnovan.task.withdraw_remaining_party"
                : "screen.elnovan.task.withdraw_remaining_solo",
            days
        ));
    }

    /**
     * Limit for the time-limit line: the accepted task's own positive limit, else the definition's
     * effective limit, else the configured default. A result of zero or less hides the line.
     */
    private int taskTimeLimitTicks(@Nullable ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null) {
            return GuildConfig.commissionTimeLimitTicks();
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        Optional<GuildTaskBoardData.ActiveTask> activeTask = data.activeTask(taskId);
        if (activeTask.isPresent() && activeTask.get().taskTimeLimitTicks() > 0) {
            return activeTask.get().taskTimeLimitTicks();
        }

        Optional<GuildTaskDefinitions.GuildTaskDefinition> definition = GuildTaskDefinitions.get(taskId);
        return definition.isPresent()
            ? definition.get().effectiveTimeLimitTicks()
            : GuildConfig.commissionTimeLimitTicks();
    }

    /**
     * Shown only when the accepted task has a party leader and the client knows a party name.
     */
    private Optional<Component> partyTaskText(@Nullable ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null) {
            return Optional.empty();
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        if (data.activeTask(taskId).flatMap(GuildTaskBoardData.ActiveTask::partyLeaderId).isEmpty()) {
            return Optional.empty();
        }

        return GuildPartyClient.currentPartyName()
            .map(partyName -> Component.translatable("screen.elnovan.task.party", partyName));
    }

    private Optional<Component> partyPausedText(@Nullable ResourceLocation taskId) {
        return isPartyTaskPaused(taskId)
            ? Optional.of(Component.translatable("screen.elnovan.task.status.party_paused"))
            : Optional.empty();
    }

    /**
     * A party-only task accepted as a party task counts as paused while the client sees the party
     * as undermanned.
     */
    private boolean isPartyTaskPaused(@Nullable ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null) {
            return false;
        }

        GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(taskId).orElse(null);
        if (task == null || !task.partyOnly() || !GuildPartyClient.isPartyUndermanned()) {
            return false;
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        return data.activeTask(taskId).flatMap(GuildTaskBoardData.ActiveTask::partyLeaderId).isPresent();
    }

    /**
     * Full-size lines advance by lineHeight + 2; returns the y where the next line would go.
     */
    private int drawWrappedPaperText(GuiGraphics graphics, Component text, int x, int y, int maxY) {
        for (FormattedCharSequence line : this.font.split(text, CONTENT_TEXT_WIDTH)) {
            if (y + this.font.lineHeight > maxY) {
                break;
            }
            graphics.drawString(this.font, line, x, y, CONTENT_TEXT_COLOR, false);
            y += this.font.lineHeight + 2;
        }
        return y;
    }

    /**
     * Lines wrap at maxWidth / 0.72, so 114 becomes 158 before scaling. With a font line height of
     * 9, each small line is 6 tall plus a 3 gap, so the band 106..144 holds lines at 106, 115, 124
     * and 133 only.
     */
    private int drawSmallPaperWrappedText(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int maxY) {
        int splitWidth = Math.max(1, Math.round(maxWidth / PAPER_META_TEXT_SCALE));
        int lineHeight = smallPaperLineHeight();
        for (FormattedCharSequence line : this.font.split(text, splitWidth)) {
            if (y + lineHeight > maxY) {
                break;
            }
            drawSmallPaperLine(graphics, line, x, y);
            y += lineHeight + PAPER_META_LINE_GAP;
        }
        return y;
    }

    /**
     * Draws the reward lines, an item icon after the last reward line, then an experience line
     * when the task gives experience. Any line that would pass maxY ends the method and skips the
     * rest.
     */
    private void drawSmallPaperRewardText(
        GuiGraphics graphics,
        Component text,
        ResourceLocation taskId,
        int x,
        int y,
        int maxWidth,
        int maxY
    ) {
        // Nothing is drawn unless at least one small line fits.
        if (y + smallPaperLineHeight() > maxY) {
            return;
        }

        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
        Component experience = task
            .filter(value -> value.experienceReward() > 0)
            .map(value -> Component.translatable("screen.elnovan.task.reward_experience_line", value.experienceReward()))
            .orElse(Component.empty());
        int splitWidth = Math.max(1, Math.round(maxWidth / PAPER_META_TEXT_SCALE));
        int drawY = y;
        int lastRewardY = y;
        FormattedCharSequence lastRewardLine = null;
        for (FormattedCharSequence line : this.font.split(text, splitWidth)) {
            if (drawY + smallPaperLineHeight() > maxY) {
                return;
            }
            drawSmallPaperLine(graphics, line, x, drawY);
            lastRewardLine = line;
            lastRewardY = drawY;
            drawY += smallPaperLineHeight() + PAPER_META_LINE_GAP;
        }

        // Icon size matches the drawn scale 0.75 * 0.72 = 0.54: a 16-pixel item becomes
        // round(8.64) = 9. It goes 3 pixels after the scaled width of the last reward line, raised
        // 2 pixels, and is skipped if it would leave the width or the band.
        int iconSize = Math.round(16.0F * 0.54F);
        int iconX = x + (lastRewardLine == null ? 0 : Math.round(this.font.width(lastRewardLine) * PAPER_META_TEXT_SCALE)) + 3;
        int iconY = lastRewardY - 2;
        if (!createRewardIconStack(taskId).isEmpty() && lastRewardLine != null && iconX + iconSize <= x + maxWidth && iconY + iconSize <= maxY) {
            renderSmallRewardIcon(graphics, taskId, iconX, iconY);
        }

        // Tasks without a positive experience reward get an empty component and stop here.
        if (experience.getString().isEmpty()) {
            return;
        }
        for (FormattedCharSequence line : this.font.split(experience, splitWidth)) {
            if (drawY + smallPaperLineHeight() > maxY) {
                return;
            }
            drawSmallPaperLine(graphics, line, x, drawY);
            drawY += smallPaperLineHeight() + PAPER_META_LINE_GAP;
        }
    }

    /**
     * Scales around the line's own origin so x and y stay in unscaled content units.
     */
    private void drawSmallPaperLine(GuiGraphics graphics, FormattedCharSequence line, int x, int y) {
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(PAPER_META_TEXT_SCALE, PAPER_META_TEXT_SCALE, 1.0F);
            graphics.drawString(this.font, line, 0, 0, CONTENT_TEXT_COLOR, false);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Never below 1, even for a tiny font.
     */
    private int smallPaperLineHeight() {
        return Math.max(1, Math.round(this.font.lineHeight * PAPER_META_TEXT_SCALE));
    }

    private void drawPaperRewardText(GuiGraphics graphics, Component text, ResourceLocation taskId, int x, int y, int maxY) {
        if (y + this.font.lineHeight > maxY) {
            return;
        }

        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
        Component experience = task
            .filter(value -> value.experienceReward() > 0)
            .map(value -> Component.translatable("screen.elnovan.task.reward_experience_line", value.experienceReward()))
            .orElse(Component.empty());
        List<FormattedCharSequence> rewardLines = this.font.split(text, CONTENT_TEXT_WIDTH);
        int drawY = y;
        FormattedCharSequence lastRewardLine = null;
        for (FormattedCharSequence line : rewardLines) {
            if (drawY + this.font.lineHeight > maxY) {
                return;
            }
            graphics.drawString(this.font, line, x, drawY, CONTENT_TEXT_COLOR, false);
            lastRewardLine = line;
            drawY += this.font.lineHeight + 2;
        }

        int iconSize = Math.round(16 * REWARD_ICON_SCALE);
        int iconX = x + (lastRewardLine == null ? 0 : this.font.width(lastRewardLine)) + 3;
        int iconY = (drawY - this.font.lineHeight - 4);
        if (!createRewardIconStack(taskId).isEmpty() && lastRewardLine != null && iconX + iconSize <= x + CONTENT_TEXT_WIDTH) {
            renderRewardIcon(graphics, taskId, iconX, iconY);
        }

        for (FormattedCharSequence line : this.font.split(experience, CONTENT_TEXT_WIDTH)) {
            if (drawY + this.font.lineHeight > maxY) {
                return;
            }
            graphics.drawString(this.font, line, x, drawY, CONTENT_TEXT_COLOR, false);
            drawY += this.font.lineHeight + 2;
        }
    }

    /**
     * Unknown item ids resolve to air in the item registry, so the raw id is shown instead of a
     * name.
     */
    private Component rewardText(GuildTaskDefinitions.GuildTaskDefinition task) {
        Item item = BuiltInRegistries.ITEM.get(task.rewardItem());
        Component itemName = item == Items.AIR ? Component.literal(task.rewardItem().toString()) : item.getDescription();
        return Component.translatable("screen.elnovan.task.reward_item", task.rewardCount(), itemName);
    }

    private void renderRewardIcon(GuiGraphics graphics, ResourceLocation taskId, int x, int y) {
        ItemStack stack = createRewardIconStack(taskId);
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
     * Drawn at depth 100 so the item sits above the paper, at 0.54 scale to match the small text.
     */
    private void renderSmallRewardIcon(GuiGraphics graphics, ResourceLocation taskId, int x, int y) {
        ItemStack stack = createRewardIconStack(taskId);
        if (stack.isEmpty()) {
            return;
        }

        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 100.0F);
            float iconScale = REWARD_ICON_SCALE * PAPER_META_TEXT_SCALE;
            graphics.pose().scale(iconScale, iconScale, 1.0F);
            graphics.renderItem(stack, 0, 0);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Empty when the task or its item is unknown; callers use it both to decide whether an icon
     * fits and to draw it.
     */
    private ItemStack createRewardIconStack(ResourceLocation taskId) {
        Optional<GuildTaskDefinitions.GuildTaskDefinition> task = GuildTaskDefinitions.get(taskId);
        if (task.isEmpty()) {
            return ItemStack.EMPTY;
        }
        Item item = BuiltInRegistries.ITEM.get(task.get().rewardItem());
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Draws in content space. Hover only shows once the popup is fully open and not closing,
     * matching when clicks are accepted. A hovered button is drawn 65x17 from (39 + (-5)/2, 146 +
     * (-1)/2) = (37, 146), since Java integer division rounds toward zero.
     */
    private void renderTaskButton(GuiGraphics graphics, TaskPaper paper, int mouseX, int mouseY) {
        Rect source = taskButtonSource(paper);
        if (source == null) {
            return;
        }
        boolean hovered = this.openPaper != null
            && !this.openPaper.closing()
            && this.openPaper.animationTicks() >= POPUP_ANIMATION_TICKS
            && isTaskButtonMouseOver(mouseX, mouseY);
        float buttonScale = hovered ? TASK_BUTTON_HOVER_SCALE : 1.0F;
        int drawWidth = Math.round(TASK_BUTTON_AREA.width() * buttonScale);
        int drawHeight = Math.round(TASK_BUTTON_AREA.height() * buttonScale);
        int drawX = TASK_BUTTON_AREA.left() + (TASK_BUTTON_AREA.width() - drawWidth) / 2;
        int drawY = TASK_BUTTON_AREA.top() + (TASK_BUTTON_AREA.height() - drawHeight) / 2;
        graphics.blit(
            CONTENT_TEXTURE,
            drawX,
            drawY,
            drawWidth,
            drawHeight,
            source.left(),
            source.top(),
            source.width(),
            source.height(),
            TEXTURE_SIZE,
            TEXTURE_SIZE
        );
    }

    /**
     * Acts only when the popup is fully open and not closing, on a task paper, with the mouse on
     * the button. An accept only records the pending task; nothing local changes until
     * handleAcceptTaskResult. A complete plays the sound, sends the request and closes the popup,
     * or the screen in carried mode.
     */
    private boolean handleOpenPaperButtonClick(double mouseX, double mouseY) {
        if (this.openPaper == null
            || this.openPaper.closing()
            || this.openPaper.animationTicks() < POPUP_ANIMATION_TICKS
            || this.openPaper.paper().type() != TaskPaperType.TASK && this.openPaper.paper().type() != TaskPaperType.ACCEPTED_TASK
            || this.minecraft == null
            || this.minecraft.player == null) {
            return false;
        }
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        if (!isTaskButtonMouseOver(mouseX, mouseY)) {
            return false;
        }

        ResourceLocation taskId = this.openPaper.paper().taskId();
        // pendingAcceptTaskId blocks a second accept until the server answers.
        if (this.openPaper.paper().type() == TaskPaperType.TASK
            && this.pendingAcceptTaskId == null
            && canAcceptMoreTasks(data, taskId)) {
            PacketDistributor.sendToServer(new AcceptGuildTaskPayload(taskId));
            this.pendingAcceptTaskId = taskId;
            this.pendingAcceptPaper = this.openPaper.paper();
            return true;
        }
        if (this.openPaper.paper().type() == TaskPaperType.ACCEPTED_TASK
            && isAcceptedTaskComplete(taskId)) {
            playAcceptSound();
            PacketDistributor.sendToServer(new CompleteGuildTaskPayload(taskId));
            if (this.openCarriedTask) {
                if (this.minecraft != null) {
                    this.minecraft.setScreen(null);
                }
                return true;
            }
            this.openPaper = new OpenTaskPaper(this.openPaper.paper(), true, 0);
            return true;
        }
        return false;
    }

    /**
     * Receives the server's answer to an accept; answers for any task other than the pending one
     * are ignored. Pending state is cleared first either way.
     */
    public void handleAcceptTaskResult(ResourceLocation taskId, boolean accepted) {
        if (this.pendingAcceptTaskId == null || taskId == null || !this.pendingAcceptTaskId.equals(taskId)) {
            return;
        }

        TaskPaper acceptedPaper = this.pendingAcceptPaper;
        this.pendingAcceptTaskId = null;
        this.pendingAcceptPaper = null;
        if (!accepted) {
            // On rejection the popup closes only if the task is no longer available; while it is
            // still offered the popup stays open.
            if (this.openPaper != null
                && sameTaskPaper(this.openPaper.paper(), acceptedPaper)
                && this.minecraft != null
                && this.minecraft.player != null
                && !this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD).isTaskAvailable(taskId)
                && !this.openPaper.closing()) {
                this.openPaper = new OpenTaskPaper(this.openPaper.paper(), true, 0);
            }
            return;
        }

        if (acceptedPaper == null) {
            return;
        }

        playAcceptSound();
        // The slide destination is computed now against the current list, and refreshes stay
        // paused until the slide ends.
        this.movingPaper = new MovingTaskPaper(acceptedPaper, personalTaskPaper(taskId), 0);
        if (this.openPaper != null && sameTaskPaper(this.openPaper.paper(), acceptedPaper) && !this.openPaper.closing()) {
            this.openPaper = new OpenTaskPaper(this.openPaper.paper(), true, 0);
        }
    }

    /**
     * Recomputes the button rectangle in screen pixels for a fully open popup, which is centred,
     * unrotated and at 1.25 scale; the hover growth is not included. For a 480x270 window it spans
     * x 202.5 to 277.5 and y 202.5 to 222.5.
     */
    private boolean isTaskButtonMouseOver(double mouseX, double mouseY) {
        float left = this.width / 2.0F - CONTENT_WIDTH * CONTENT_SCALE / 2.0F + TASK_BUTTON_AREA.left() * CONTENT_SCALE;
        float top = this.height / 2.0F - CONTENT_HEIGHT * CONTENT_SCALE / 2.0F + TASK_BUTTON_AREA.top() * CONTENT_SCALE;
        float right = left + TASK_BUTTON_AREA.width() * CONTENT_SCALE;
        float bottom = top + TASK_BUTTON_AREA.height() * CONTENT_SCALE;
        return mouseX >= left && mouseX < right && mouseY >= top && mouseY < bottom;
    }

    /**
     * UI sounds play at the listener rather than at a world position.
     */
    private void playAcceptSound() {
        if (this.minecraft != null) {
            this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.0F));
        }
    }

    /**
     * Accept button for an available task the player can take while no accept is pending, complete
     * button for a complete accepted task, otherwise none. Chinese locales get the Chinese
     * sprites.
     */
    @Nullable
    private Rect taskButtonSource(TaskPaper paper) {
        if ((paper.type() != TaskPaperType.TASK && paper.type() != TaskPaperType.ACCEPTED_TASK)
            || this.minecraft == null
            || this.minecraft.player == null) {
            return null;
        }
        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        if (paper.type() == TaskPaperType.TASK
            && this.pendingAcceptTaskId == null
            && canAcceptMoreTasks(data, paper.taskId())) {
            return usesChineseTaskButton() ? ACCEPT_BUTTON_ZH_SRC : ACCEPT_BUTTON_EN_SRC;
        }
        if (paper.type() == TaskPaperType.ACCEPTED_TASK && isAcceptedTaskComplete(paper.taskId())) {
            return usesChineseTaskButton() ? COMPLETE_BUTTON_ZH_SRC : COMPLETE_BUTTON_EN_SRC;
        }
        return null;
    }

    /**
     * A party member who is not the leader cannot accept. The cap is the guild level index plus
     * one, at least 2: index 0 or 1 allows 2 active tasks, index 3 allows 4. The task must also
     * still be offered and not already accepted.
     */
    private boolean canAcceptMoreTasks(GuildTaskBoardData data, ResourceLocation taskId) {
        if (this.minecraft == null || this.minecraft.player == null || taskId == null) {
            return false;
        }
        if (GuildPartyClient.isInParty() && !GuildPartyClient.isLocalPlayerLeader()) {
            return false;
        }

        int maxTasks = Math.max(2, this.minecraft.player.getData(GuildAttachments.GUILD_LEVEL).levelIndex() + 1);
        return data.isTaskAvailable(taskId)
            && data.activeTaskCount() < maxTasks
            && !data.hasAcceptedTask(taskId);
    }

    /**
     * While an accept is pending, the result handler decides about closing instead.
     */
    private void closeUnavailableOpenTask(GuildTaskBoardData data) {
        if (this.openPaper == null
            || this.openPaper.closing()
            || this.openPaper.paper().type() != TaskPaperType.TASK
            || this.pendingAcceptTaskId != null) {
            return;
        }

        ResourceLocation taskId = this.openPaper.paper().taskId();
        if (taskId != null && !data.isTaskAvailable(taskId)) {
            this.openPaper = new OpenTaskPaper(this.openPaper.paper(), true, 0);
        }
    }

    /**
     * Failure wins over completion. Item tasks count matching stacks in the local inventory, so
     * holding enough items marks them complete on the client; other tasks use the synced
     * completion flag.
     */
    private boolean isAcceptedTaskComplete(@Nullable ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null) {
            return false;
        }
        if (isAcceptedTaskFailed(taskId)) {
            return false;
        }

        GuildTaskDefinitions.GuildTaskDefinition task = GuildTaskDefinitions.get(taskId).orElse(null);
        if (task == null) {
            return false;
        }
        if (task.isItemTask()) {
            return countInventoryItems(task) >= task.requiredCount();
        }

        return this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD).isTaskComplete(taskId);
    }

    /**
     * Failed explicitly, or expired by game time measured against the configured default limit.
     */
    private boolean isAcceptedTaskFailed(@Nullable ResourceLocation taskId) {
        if (taskId == null || this.minecraft == null || this.minecraft.player == null || this.minecraft.level == null) {
            return false;
        }

        GuildTaskBoardData data = this.minecraft.player.getData(GuildAttachments.GUILD_TASK_BOARD);
        return data.hasFailedTask(taskId)
            || data.isTaskExpired(taskId, this.minecraft.level.getGameTime(), GuildConfig.commissionTimeLimitTicks());
    }

    /**
     * Kill tasks are drawn with the bounty sprites.
     */
    private boolean isBountyTask(@Nullable ResourceLocation taskId) {
        return taskId != null && GuildTaskDefinitions.get(taskId)
            .map(GuildTaskDefinitions.GuildTaskDefinition::isKillTask)
            .orElse(false);
    }

    /**
     * Adds up the stack sizes of every inventory slot that matches; stacks are not changed.
     */
    private int countInventoryItems(GuildTaskDefinitions.GuildTaskDefinition task) {
        if (this.minecraft == null || this.minecraft.player == null) {
            return 0;
        }

        int count = 0;
        for (int slot = 0; slot < this.minecraft.player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = this.minecraft.player.getInventory().getItem(slot);
            if (matchesRequiredItem(stack, task)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * The exact item is checked first and the tag only when that does not match; an item id that
     * resolves to air is skipped.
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

    private Component shorten(Component text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }

        String value = text.getString();
        String suffix = "...";
        int suffixWidth = this.font.width(suffix);
        int stopAt = 0;
        for (int i = 1; i <= value.length(); i++) {
            if (this.font.width(value.substring(0, i)) + suffixWidth <= maxWidth) {
                stopAt = i;
            } else {
                break;
            }
        }
        return Component.literal(value.substring(0, stopAt) + suffix).setStyle(text.getStyle());
    }

    /**
     * The three Chinese locale codes pick the Chinese button sprites; every other language uses
     * the English ones.
     */
    private boolean usesChineseTaskButton() {
        if (this.minecraft == null) {
            return false;
        }
        String language = this.minecraft.getLanguageManager().getSelected();
        return language.equals("zh_cn") || language.equals("zh_tw") || language.equals("zh_hk");
    }

    /**
     * Debug papers have no task id and are told apart by index.
     */
    private enum TaskPaperType {
        TASK,
        ACCEPTED_TASK,
        FAILED_TASK,
        DEBUG
    }

    /**
     * x and y are the board-local top-left; index is the paper's position within its group when it
     * was placed.
     */
    private record TaskPaper(TaskPaperType type, @Nullable ResourceLocation taskId, int index, int x, int y) {
        /**
         * Inclusive 26x26 box; x 9 gives columns 9 to 34.
         */
        private Rect bounds() {
            return new Rect(x, y, x + TASK_PAPER_DISPLAY_WIDTH - 1, y + TASK_PAPER_DISPLAY_HEIGHT - 1);
        }
    }

    /**
     * Immutable; tick returns a copy one tick further on. Starting to close creates a new value at
     * tick 0, so the closing animation always runs its full length.
     */
    private record OpenTaskPaper(TaskPaper paper, boolean closing, int animationTicks) {
        private OpenTaskPaper tick() {
            return new OpenTaskPaper(this.paper, this.closing, this.animationTicks + 1);
        }
    }

    /**
     * Immutable slide state; from is the board paper and to is the personal-area paper.
     */
    private record MovingTaskPaper(TaskPaper from, TaskPaper to, int animationTicks) {
        private MovingTaskPaper tick() {
            return new MovingTaskPaper(this.from, this.to, this.animationTicks + 1);
        }
    }

    /**
     * Corners are inclusive: width and height add one, and contains and intersects accept points
     * and edges on the border.
     */
    private record Rect(int left, int top, int right, int bottom) {
        private int width() {
            return this.right - this.left + 1;
        }

        private int height() {
            return this.bottom - this.top + 1;
        }

        private boolean contains(int x, int y) {
            return x >= this.left && x <= this.right && y >= this.top && y <= this.bottom;
        }

        private boolean intersects(Rect other) {
            return this.left <= other.right
                && this.right >= other.left
                && this.top <= other.bottom
                && this.bottom >= other.top;
        }
    }
}
