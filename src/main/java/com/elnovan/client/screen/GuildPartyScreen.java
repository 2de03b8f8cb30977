/*
 * Draws the party panel and turns clicks and key presses on it into party actions sent to the
 * server. The panel shows one of two layouts: a create or join form, or, once the state says the
 * player is in a party, a member list, a chat log and a leave or disband button. The state is read
 * from GuildPartyClient when the screen is built and in init, and is replaced by updateState when
 * a sync arrives. init asks for that sync, and until it arrives awaitingSync keeps the form
 * hidden. Every Rect is relative to the centered panel origin (leftPos, topPos) and is used both
 * for drawing and for hit-testing.
 */
package com.elnovan.client.screen;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.logging.LogUtils;
import com.elnovan.client.GuildPartyClient;
import com.elnovan.data.GuildPartyState;
import com.elnovan.network.GuildPartyActionPayload;
import com.elnovan.network.GuildPartyChatPayload;

import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

import org.slf4j.Logger;

public class GuildPartyScreen extends Screen {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * The panel backgrounds are drawn from the top-left IMAGE_WIDTH by IMAGE_HEIGHT area of a
     * TEXTURE_SIZE square sheet.
     */
    private static final ResourceLocation EMPTY_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/party_gui.png");
    private static final ResourceLocation CREATED_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/party_gui_created.png");
    private static final ResourceLocation BUTTON_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/party_button.png");
    private static final ResourceLocation GUILD_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/guild_tab.png");
    private static final ResourceLocation TASK_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/task_system_tab.png");
    private static final ResourceLocation PARTY_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/party_tab.png");
    private static final int TEXTURE_SIZE = 256;
    /**
     * Each tab sheet holds two TAB_WIDTH frames side by side: the normal frame at u=0 and the
     * hover frame at u=24.
     */
    private static final int TAB_TEXTURE_WIDTH = 48;
    private static final int TAB_TEXTURE_HEIGHT = 21;
    private static final int TAB_WIDTH = 24;
    private static final int TAB_HEIGHT = 21;
    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 163;

    /**
     * Rect corners are inclusive, so GUILD_BUTTON spans 7..31, which is 25 pixels wide.
     */
    private static final Rect GUILD_BUTTON = new Rect(7, 2, 31, 23);
    private static final Rect TASK_BUTTON = new Rect(33, 2, 57, 23);
    private static final Rect PARTY_BUTTON = new Rect(59, 2, 83, 23);

    private static final Rect PARTY_NAME_INPUT = new Rect(52, 73, 191, 82);
    private static final Rect CREATE_BUTTON = new Rect(59, 104, 118, 119);
    private static final Rect JOIN_BUTTON = new Rect(122, 104, 181, 119);

    private static final Rect CHAT_AREA = new Rect(17, 40, 164, 133);
    private static final Rect CHAT_INPUT = new Rect(19, 137, 162, 145);
    private static final Rect LEAVE_BUTTON = new Rect(176, 134, 225, 149);
    /**
     * Only four rows exist, so members past the fourth are not drawn.
     */
    private static final Rect[] MEMBER_ROWS = {
            new Rect(176, 39, 225, 48),
            new Rect(176, 50, 225, 59),
            new Rect(176, 61, 225, 70),
            new Rect(176, 72, 225, 81)
    };
    /**
     * Each kick rect lies inside MEMBER_ROWS[i + 1], so the first listed member has no kick
     * button.
     */
    private static final Rect[] KICK_BUTTONS = {
            new Rect(219, 51, 224, 58),
            new Rect(219, 62, 224, 69),
            new Rect(219, 73, 224, 80)
    };
    /**
     * The button sheet stacks two frames, each BUTTON_SRC_HEIGHT tall: the normal frame at v=0 and
     * the hover frame at v=15.
     */
    private static final int BUTTON_TEXTURE_WIDTH = 59;
    private static final int BUTTON_TEXTURE_HEIGHT = 30;
    private static final int BUTTON_SRC_HEIGHT = 15;
    /**
     * These source areas lie in CREATED_TEXTURE below the 163-pixel panel and are 50 pixels wide,
     * the same as LEAVE_BUTTON.
     */
    private static final Rect LEAVE_BUTTON_SRC = new Rect(3, 166, 52, 180);
    private static final Rect LEAVE_BUTTON_HOVER_SRC = new Rect(3, 181, 52, 195);

    /**
     * Colours are ARGB. The thumb colour's 0x88 alpha makes it partly see-through.
     */
    private static final int TEXT_COLOR = 0xFF2B2118;
    private static final int MUTED_TEXT_COLOR = 0xFF5A5148;
    private static final int SCROLL_THUMB_COLOR = 0x884A3726;
    private static final float MEMBER_NAME_SCALE = 0.72F;

    /**
     * Formats send times as 24-hour hours and minutes in the JVM default time zone. There is one
     * formatter per screen instance.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ROOT);

    private GuildPartyState state = GuildPartyState.EMPTY;
    private EditBox partyNameBox;
    private EditBox chatBox;
    private int leftPos;
    private int topPos;
    /**
     * Counts how many of the newest messages are skipped. 0 shows the newest message at the
     * bottom, and the value is kept within 0..maxChatScroll().
     */
    private int chatScroll;
    /**
     * True from init until the next updateState call.
     */
    private boolean awaitingSync = true;
    /**
     * Records whether the cached state had a party. Its only use is the warning in updateState.
     */
    private boolean cachedPartyBeforeSync;

    /**
     * Reads the cached state so that fields are valid even before init runs.
     */
    public GuildPartyScreen() {
        super(Component.empty());
        this.state = GuildPartyClient.currentState();
        this.cachedPartyBeforeSync = this.state.inParty();
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is resized, so the state is re-read and each init
        // waits for a fresh sync.
        this.state = GuildPartyClient.currentState();
        this.cachedPartyBeforeSync = this.state.inParty();
        this.awaitingSync = true;
        // Centers the panel. For example, a width of 480 gives leftPos (480 - 256) / 2 = 112.
        this.leftPos = (this.width - IMAGE_WIDTH) / 2;
        this.topPos = (this.height - IMAGE_HEIGHT) / 2;

        // EditBox takes absolute coordinates, which is why both boxes are rebuilt on every init.
        this.partyNameBox = new EditBox(this.font, this.leftPos + PARTY_NAME_INPUT.left(), this.topPos + PARTY_NAME_INPUT.top(),
                PARTY_NAME_INPUT.width(), PARTY_NAME_INPUT.height(), Component.empty());
        this.partyNameBox.setBordered(false);
        this.partyNameBox.setMaxLength(32);
        this.partyNameBox.setTextColor(TEXT_COLOR);
        this.partyNameBox.setTextColorUneditable(MUTED_TEXT_COLOR);
        this.partyNameBox.setTextShadow(false);
        this.addRenderableWidget(this.partyNameBox);

        this.chatBox = new EditBox(this.font, this.leftPos + CHAT_INPUT.left(), this.topPos + CHAT_INPUT.top(),
                CHAT_INPUT.width(), CHAT_INPUT.height(), Component.empty());
        this.chatBox.setBordered(false);
        this.chatBox.setMaxLength(160);
        this.chatBox.setTextColor(TEXT_COLOR);
        this.chatBox.setTextColorUneditable(MUTED_TEXT_COLOR);
        this.chatBox.setTextShadow(false);
        this.addRenderableWidget(this.chatBox);

        // Sets visibility before the sync is requested, so the name box starts hidden while
        // awaitingSync is true.
        this.updateWidgetVisibility();
        GuildPartyClient.requestSync();
    }

    /**
     * A null state is treated as EMPTY. The warning uses this.state before it is replaced, so it
     * logs the cached party's name.
     */
    public void updateState(GuildPartyState state) {
        GuildPartyState nextState = state == null ? GuildPartyState.EMPTY : state;
        if (this.awaitingSync && this.cachedPartyBeforeSync && !nextState.inParty()) {
            LOGGER.warn("Guild party sync returned empty after cached party '{}'. "
                    + "Check GuildPartyService saved data/load path if the player should still be in a party.", this.state.partyName());
        }
        this.state = nextState;
        this.awaitingSync = false;
        this.updateWidgetVisibility();
        // The message list may have shrunk. For example, a scroll of 7 with 3 messages clamps to
        // 2.
        this.chatScroll = Mth.clamp(this.chatScroll, 0, this.maxChatScroll());
    }

    /**
     * The null checks cover calls made before init has created the boxes. The chat box follows
     * inParty alone, even while a sync is pending.
     */
    private void updateWidgetVisibility() {
        if (this.partyNameBox != null) {
            this.partyNameBox.visible = !this.awaitingSync && !this.state.inParty();
        }
        if (this.chatBox != null) {
            this.chatBox.visible = this.state.inParty();
        }
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The background follows inParty, so the created layout appears as soon as a sync reports
        // a party.
        ResourceLocation texture = this.state.inParty() ? CREATED_TEXTURE : EMPTY_TEXTURE;
        graphics.blit(texture, this.leftPos, this.topPos, 0, 0.0F, 0.0F,
                IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
        this.renderTopTabs(graphics, mouseX, mouseY);

        if (this.state.inParty()) {
            this.renderPartyMembers(graphics, mouseX, mouseY);
            this.renderPartyChat(graphics);
            this.renderLeaveButton(graphics, mouseX, mouseY);
        } else if (!this.awaitingSync) {
            this.renderActionButton(graphics, CREATE_BUTTON, Component.translatable("screen.elnovan.party.create"), mouseX, mouseY);
            this.renderActionButton(graphics, JOIN_BUTTON, Component.translatable("screen.elnovan.party.join"), mouseX, mouseY);
        }

        // super.render draws the edit boxes after the panel, so they appear above it.
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderTopTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        this.renderTab(graphics, GUILD_TAB_TEXTURE, GUILD_BUTTON, mouseX, mouseY);
        this.renderTab(graphics, TASK_TAB_TEXTURE, TASK_BUTTON, mouseX, mouseY);
        if (!this.state.inParty()) {
            this.renderTab(graphics, PARTY_TAB_TEXTURE, PARTY_BUTTON, mouseX, mouseY);
        }
    }

    private void renderTab(GuiGraphics graphics, ResourceLocation texture, Rect rect, int mouseX, int mouseY) {
        // When hovered, the second frame is taken by shifting u by TAB_WIDTH.
        int uOffset = this.isMouseOver(mouseX, mouseY, rect) ? TAB_WIDTH : 0;
        graphics.blit(texture, this.leftPos + rect.left(), this.topPos + rect.top(), uOffset, 0.0F,
                TAB_WIDTH, TAB_HEIGHT, TAB_TEXTURE_WIDTH, TAB_TEXTURE_HEIGHT);
    }

    private void renderActionButton(GuiGraphics graphics, Rect rect, Component label, int mouseX, int mouseY) {
        boolean hovered = this.isMouseOver(mouseX, mouseY, rect);
        int sourceY = hovered ? BUTTON_SRC_HEIGHT : 0;
        // The 59x15 frame is stretched to the rect size. For CREATE_BUTTON (59..118 by 104..119)
        // that is 60x16.
        graphics.blit(BUTTON_TEXTURE, this.leftPos + rect.left(), this.topPos + rect.top(), rect.width(), rect.height(),
                0.0F, sourceY, BUTTON_TEXTURE_WIDTH, BUTTON_SRC_HEIGHT,
                BUTTON_TEXTURE_WIDTH, BUTTON_TEXTURE_HEIGHT);
        this.drawCenteredText(graphics, label, rect, TEXT_COLOR);
    }

    private void renderLeaveButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hovered = this.isMouseOver(mouseX, mouseY, LEAVE_BUTTON);
        Rect source = hovered ? LEAVE_BUTTON_HOVER_SRC : LEAVE_BUTTON_SRC;
        graphics.blit(CREATED_TEXTURE, this.leftPos + LEAVE_BUTTON.left(), this.topPos + LEAVE_BUTTON.top(),
                LEAVE_BUTTON.width(), LEAVE_BUTTON.height(), source.left(), source.top(), source.width(), source.height(),
                TEXTURE_SIZE, TEXTURE_SIZE);
        // The same button reads "disband" for the leader and "leave" for everyone else. The click
        // sends the same leave action either way.
        this.drawCenteredText(graphics, Component.translatable(this.isLeader()
                ? "screen.elnovan.party.disband" : "screen.elnovan.party.leave"), LEAVE_BUTTON, TEXT_COLOR);
    }

    private void renderPartyMembers(GuiGraphics graphics, int mouseX, int mouseY) {
        List<GuildPartyState.Member> members = this.state.members();
        for (int i = 0; i < Math.min(MEMBER_ROWS.length, members.size()); i++) {
            GuildPartyState.Member member = members.get(i);
            Rect row = MEMBER_ROWS[i];
            this.renderPlayerHead(graphics, member.id(), member.name(), this.leftPos + row.left(), this.topPos + row.top(), 9);
            // The width budget is in unscaled font pixels. A row is 50 wide, minus 12 for the head
            // and gap, giving 38. Then 38 / 0.72 ≈ 52.8, which rounds to 53, so the scaled name
            // fits in 38 pixels.
            Component name = this.shorten(Component.literal(member.name()), Math.round((row.width() - 12) / MEMBER_NAME_SCALE));
            // The name starts 11 pixels in, just past the 9-pixel head.
            this.drawScaledText(graphics, name, this.leftPos + row.left() + 11, this.topPos + row.top() + 1, MEMBER_NAME_SCALE, TEXT_COLOR);
        }
    }

    private void renderPartyChat(GuiGraphics graphics) {
        int left = this.leftPos + CHAT_AREA.left();
        int top = this.topPos + CHAT_AREA.top();
        // The +1 turns the inclusive right and bottom edges into the exclusive end that the
        // scissor expects.
        int right = this.leftPos + CHAT_AREA.right() + 1;
        int bottom = this.topPos + CHAT_AREA.bottom() + 1;
        // Clips lines that cross the chat edges. The finally block also runs on the early return
        // for an empty list, so the scissor is always disabled.
        graphics.enableScissor(left, top, right, bottom);
        try {
            int y = bottom;
            List<GuildPartyState.Message> messages = this.state.messages();
            if (messages.isEmpty()) {
                return;
            }

            this.chatScroll = Mth.clamp(this.chatScroll, 0, this.maxChatScroll());
            // With 10 messages and a scroll of 3, start is 6, so the three newest messages are
            // hidden.
            int start = Math.max(0, messages.size() - 1 - this.chatScroll);
            // Messages are drawn newest first, stacking upwards from the bottom of the chat area.
            for (int i = start; i >= 0 && y >= top; i--) {
                GuildPartyState.Message message = messages.get(i);
                Component time = Component.literal(this.timeFormat.format(new Date(message.sentAtMillis())));
                // The time line of each message takes the lowest row. The wrapped text is stacked
                // above it, one pixel apart per line.
                y -= this.font.lineHeight;
                if (y < top) {
                    break;
                }
                graphics.drawString(this.font, time, left + 11, y, MUTED_TEXT_COLOR, false);

                Component line = Component.literal(message.senderName() + ": " + message.content());
                // The text wraps at 148 - 14 = 134 pixels. The wrapped lines are reversed so the
                // last line is drawn first while y moves upward.
                for (FormattedCharSequence wrapped : this.font.split(line, CHAT_AREA.width() - 14).reversed()) {
                    y -= this.font.lineHeight + 1;
                    // This break leaves only the inner loop. The outer loop then ends because its
                    // condition y >= top fails.
                    if (y < top) {
                        break;
                    }
                    graphics.drawString(this.font, wrapped, left + 11, y, TEXT_COLOR, false);
                }

                // At this point y is the top text line, so the head sits beside the sender's name.
                // If the loop broke, the head lands above the area and is clipped.
                this.renderPlayerHead(graphics, message.senderId(), message.senderName(), left, y, 9);
                y -= 3;
            }
            // The scrollbar is drawn inside the scissor, so the thumb is clipped to the chat area
            // as well.
            this.renderChatScrollBar(graphics, messages.size());
        } finally {
            graphics.disableScissor();
        }
    }

    private void renderChatScrollBar(GuiGraphics graphics, int messageCount) {
        // No bar is drawn for four or fewer messages.
        if (messageCount <= 4) {
            return;
        }
        int trackX = this.leftPos + CHAT_AREA.right() - 2;
        int trackTop = this.topPos + CHAT_AREA.top();
        int trackHeight = CHAT_AREA.height();
        // The track is 94 tall. With 10 messages, 94 / 10 = 9, which the Math.max raises to 12.
        int thumbHeight = Math.max(12, trackHeight / Math.max(2, messageCount));
        int maxScroll = this.maxChatScroll();
        int available = Math.max(1, trackHeight - thumbHeight);
        // A scroll of 0 puts the thumb at the bottom and the maximum scroll puts it at the top.
        // With 10 messages (maxScroll 9, available 82), a scroll of 0 gives trackTop + 82. The
        // ternary avoids dividing by zero.
        int thumbY = trackTop + Math.round(available * (maxScroll == 0
                ? 1.0F
                : 1.0F - (float)this.chatScroll / (float)maxScroll));
        graphics.fill(trackX, thumbY, trackX + 2, thumbY + thumbHeight, SCROLL_THUMB_COLOR);
    }

    private void renderPlayerHead(GuiGraphics graphics, UUID id, String name, int x, int y, int size) {
        ResourceLocation skin = Minecraft.getInstance().getSkinManager().getInsecureSkin(new GameProfile(id, name)).texture();
        // Draws the 8x8 face area at (8, 8) of the 64x64 skin, scaled to size.
        graphics.blit(skin, x, y, size, size, 8.0F, 8.0F, 8, 8, 64, 64);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The guild and task tabs are checked first, so they work in both layouts. They consume
        // the click even when minecraft is null.
        if (button == 0 && this.isMouseOver(mouseX, mouseY, GUILD_BUTTON)) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new AdventurerGuildScreen());
                ScreenHelper.clicked();
            }
            return true;
        }
        if (button == 0 && this.isMouseOver(mouseX, mouseY, TASK_BUTTON)) {
            if (this.minecraft != null) {
                this.minecraft.setScreen(new GuildTaskScreen());
                ScreenHelper.clicked();
            }
            return true;
        }

        // In a party, only the leave rect and, for the leader, the kick rects react. Any other
        // left click falls through to the widgets.
        if (button == 0 && this.state.inParty()) {
            if (this.isMouseOver(mouseX, mouseY, LEAVE_BUTTON)) {
                PacketDistributor.sendToServer(GuildPartyActionPayload.leave());
                ScreenHelper.clicked();
                return true;
            }
            if (this.isLeader()) {
                for (int i = 0; i < KICK_BUTTONS.length; i++) {
                    if (this.isMouseOver(mouseX, mouseY, KICK_BUTTONS[i])) {
                        // When memberIndex is not below the member count, the rect covers an empty
                        // row and the click falls through.
                        int memberIndex = i + 1;
                        if (memberIndex < this.state.members().size()) {
                            PacketDistributor.sendToServer(GuildPartyActionPayload.kick(this.state.members().get(memberIndex).id()));
                            ScreenHelper.clicked();
                            return true;
                        }
                    }
                }
            }
        } else if (button == 0 && !this.awaitingSync) {
            if (this.isMouseOver(mouseX, mouseY, CREATE_BUTTON)) {
                // Create trims the name and sends nothing if it is blank, but still consumes the
                // click. Join below sends the raw box text, even when empty.
                String partyName = this.partyNameBox.getValue().trim();
                if (!partyName.isBlank()) {
                    PacketDistributor.sendToServer(GuildPartyActionPayload.create(partyName));
                    ScreenHelper.clicked();
                }
                return true;
            }
            if (this.isMouseOver(mouseX, mouseY, JOIN_BUTTON)) {
                PacketDistributor.sendToServer(GuildPartyActionPayload.join(this.partyNameBox.getValue()));
                ScreenHelper.clicked();
                return true;
            }
        }
        // Passing the click on lets the edit boxes take focus.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (this.state.inParty() && this.isMouseOver(mouseX, mouseY, CHAT_AREA)) {
            // Each scroll event moves by exactly one message, whatever its magnitude. A positive
            // deltaY shows older messages.
            int delta = deltaY > 0.0 ? 1 : -1;
            this.chatScroll = Mth.clamp(this.chatScroll + delta, 0, this.maxChatScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter is handled only when the chat box is focused. It returns true even for blank
        // input, so the key is not passed on.
        if (keyCode == InputConstants.KEY_RETURN && this.state.inParty() && this.chatBox != null && this.chatBox.isFocused()) {
            String value = this.chatBox.getValue().trim();
            if (!value.isBlank()) {
                PacketDistributor.sendToServer(new GuildPartyChatPayload(value));
                this.chatBox.setValue("");
            }
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    /**
     * Both background overrides draw nothing, so the world behind the panel stays visible without
     * dimming or blur.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }

    /**
     * Returns false whenever the client or its player is missing.
     */
    private boolean isLeader() {
        return this.minecraft != null && this.minecraft.player != null
                && this.state.leaderId().equals(this.minecraft.player.getUUID());
    }

    private int maxChatScroll() {
        // The largest scroll is n - 1, which still leaves the oldest message on screen. For an
        // empty list it is 0.
        return Math.max(0, this.state.messages().size() - 1);
    }

    private void drawCenteredText(GuiGraphics graphics, Component text, Rect area, int color) {
        int textWidth = this.font.width(text);
        // Uses integer centering. A 40-pixel label in a 60-pixel rect starts 10 pixels in.
        int x = this.leftPos + area.left() + (area.width() - textWidth) / 2;
        int y = this.topPos + area.top() + (area.height() - this.font.lineHeight) / 2;
        graphics.drawString(this.font, text, x, y, color, false);
    }

    private void drawScaledText(GuiGraphics graphics, Component text, int x, int y, float scale, int color) {
        // Translating before scaling keeps x and y in unscaled screen pixels. The pop in the
        // finally block stops the scale from affecting later drawing.
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(this.font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Keeps the longest prefix that still fits when followed by "...". If not even one character
     * fits, the result is "..." alone. The input's style is kept.
     */
    private Component shorten(Component text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        String value = text.getString();
        String suffix = "...";
        int suffixWidth = this.font.width(suffix);
        int stopAt = 0;
        for (int i = 1; i <= value.length() && this.font.width(value.substring(0, i)) + suffixWidth <= maxWidth; i++) {
            stopAt = i;
        }
        return Component.literal(value.substring(0, stopAt) + suffix).setStyle(text.getStyle());
    }

    /**
     * Both edges count as inside, matching the inclusive Rect corners.
     */
    private boolean isMouseOver(double mouseX, double mouseY, Rect rect) {
        return mouseX >= this.leftPos + rect.left() && mouseX <= this.leftPos + rect.right()
                && mouseY >= this.topPos + rect.top() && mouseY <= this.topPos + rect.bottom();
    }

    /**
     * Corners are inclusive and relative to the panel origin, which is why width and height add 1.
     */
    private record Rect(int left, int top, int right, int bottom) {
        private int width() {
            return this.right - this.left + 1;
        }

        private int height() {
            return this.bottom - this.top + 1;
        }
    }
}
