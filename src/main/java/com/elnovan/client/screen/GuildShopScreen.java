/*
 * Draws a guild reputation shop for one rank at a time and sends purchase and state requests to
 * the server. Everything is laid out in a fixed 256x163 logical space and scaled by GUI_SCALE;
 * mouse input is divided by the same factor before hit tests. Opening, switching rank tabs and
 * refresh events send a state request for the selected rank; the replies land in handleShopState,
 * which keeps only data for that rank, and render reads it back through currentShopEntries. Clicks
 * on a filled slot send a buy payload, handleLimitReached starts a short shake on a slot, and tick
 * re-requests once the announced refresh time passes.
 */
package com.elnovan.client.screen;

import com.elnovan.data.GuildLevelData;
import com.elnovan.data.GuildReputationShopService;
import com.elnovan.network.BuyGuildShopItemPayload;
import com.elnovan.network.CloseDialoguePayload;
import com.elnovan.network.GuildShopStatePayload;
import com.elnovan.network.RequestGuildShopStatePayload;
import com.elnovan.registry.GuildAttachments;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.item.misc.MagicTomeItem;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * All Rect constants are inclusive pixel bounds, either relative to the panel origin (leftPos,
 * topPos) or, for the offset rects, relative to a slot's top-left corner.
 */
public class GuildShopScreen extends Screen {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/shop_gui.png");
    private static final ResourceLocation RANK_TAB_TEXTURE = ResourceLocation.fromNamespaceAndPath("elnovan", "textures/gui/task_rank_tab.png");
    private static final ResourceLocation MAGIC_TOME = ResourceLocation.fromNamespaceAndPath("tensura", "magic_tome");
    private static final int TEXTURE_SIZE = 256;
    private static final int RANK_TAB_TEXTURE_SIZE = 64;
    /**
     * Inclusive bounds make the default tab 18x12 and the hover tab 28x12; both are the same
     * height, so tab spacing does not depend on state.
     */
    private static final Rect RANK_TAB_DEFAULT_SRC = new Rect(0, 0, 17, 11);
    private static final Rect RANK_TAB_HOVER_SRC = new Rect(0, 12, 27, 23);
    /**
     * The letter lands in a 6x9 area inside the tab while the glyph source is 5x8, so the blit
     * stretches it slightly.
     */
    private static final Rect RANK_TAB_LETTER_DEST = new Rect(9, 2, 14, 10);
    private static final int RANK_TAB_LETTER_SOURCE_X = 2;
    private static final int RANK_TAB_LETTER_SOURCE_Y = 26;
    private static final int RANK_TAB_LETTER_SOURCE_WIDTH = 5;
    private static final int RANK_TAB_LETTER_SOURCE_HEIGHT = 8;
    private static final int RANK_TAB_LETTER_GAP = 2;
    /**
     * Tabs stack downward with a pitch of hover height plus gap, 12 + 1 = 13: tab 0 at y 49, tab 1
     * at 62, tab 2 at 75.
     */
    private static final int RANK_TAB_START_Y = 49;
    private static final int RANK_TAB_GAP = 1;
    private static final int DIGIT_BASE_HEIGHT = 9;
    private static final int DIGIT_DRAW_GAP = 1;
    /**
     * A character's position in this string indexes DIGIT_SOURCES, so '1' maps to entry 0 and '0'
     * to entry 9; the glyph table follows this order, not numeric order.
     */
    private static final String DIGITS = "1234567890";
    private static final float SHOP_SLOT_BASE_SCALE = 0.9F;
    private static final float SHOP_SLOT_HOVER_SCALE = 0.96F;
    private static final float SHOP_ITEM_NAME_MAX_SCALE = 0.85F;
    private static final int SHOP_SLOT_LIMIT_ANIMATION_TICKS = 5;
    private static final float SHOP_SLOT_LIMIT_TINT_ALPHA = 0.25F;
    /**
     * Glyphs differ in size (6 or 7 wide, 8 or 9 tall); renderDigitNumber bottom-aligns them
     * against DIGIT_BASE_HEIGHT and spaces them by their own widths.
     */
    private static final Rect[] DIGIT_SOURCES = new Rect[]{
            new Rect(23, 165, 28, 173),
            new Rect(30, 166, 35, 173),
            new Rect(37, 165, 42, 173),
            new Rect(44, 165, 49, 173),
            new Rect(51, 165, 56, 173),
            new Rect(58, 165, 64, 173),
            new Rect(66, 165, 71, 173),
            new Rect(73, 166, 78, 173),
            new Rect(80, 166, 85, 173),
            new Rect(87, 166, 93, 173)
    };
    private static final int IMAGE_WIDTH = 256;
    private static final int IMAGE_HEIGHT = 163;
    /**
     * Every draw inside render runs under this scale, so a logical coordinate c appears at c *
     * 1.15 in gui space.
     */
    private static final float GUI_SCALE = 1.15F;
    private static final Rect COIN_AMOUNT = new Rect(22, 34, 63, 43);
    private static final Rect REFRESH_COUNTDOWN = new Rect(201, 34, 233, 43);
    /**
     * Same size as each SHOP_SLOTS entry (75x42), so the frame is blitted at the slot's own width
     * and height with no stretching.
     */
    private static final Rect SHOP_SLOT_SRC = new Rect(2, 175, 76, 216);
    /**
     * Only left and top of the icon offset are used; the item is drawn at its normal 16x16 size.
     */
    private static final Rect ITEM_ICON_OFFSET = new Rect(4, 4, 20, 20);
    private static final Rect COST_TEXT_OFFSET = new Rect(43, 8, 72, 16);
    private static final Rect NAME_TEXT_OFFSET = new Rect(6, 25, 72, 40);
    /**
     * Two rows of three; the array index is the slot number sent to the server and the index into
     * syncedEntries and syncedPurchasedCounts.
     */
    private static final Rect[] SHOP_SLOTS = new Rect[]{
            new Rect(10, 49, 84, 90),
            new Rect(85, 49, 159, 90),
            new Rect(160, 49, 234, 90),
            new Rect(10, 102, 84, 143),
            new Rect(85, 102, 159, 143),
            new Rect(160, 102, 234, 143)
    };

    /**
     * Panel origin in logical (pre-scale) coordinates, set in init.
     */
    private int leftPos;
    private int topPos;
    /**
     * Remaining ticks of the limit-reached animation per slot; while above zero the slot is tinted
     * red and shaken.
     */
    private final int[] limitAnimationTicks = new int[SHOP_SLOTS.length];
    /**
     * Entries and purchase counts for syncedRankLevel, parallel by slot index; a missing count
     * reads as zero purchases.
     */
    private List<GuildReputationShopService.ShopEntry> syncedEntries = List.of();
    private List<Integer> syncedPurchasedCounts = List.of();
    /**
     * -1 means nothing synced; currentShopEntries shows an empty shop until this equals the
     * selected rank's level.
     */
    private int syncedRankLevel = -1;
    /**
     * Level of the outstanding state request; requestSelectedShopState refuses to resend for the
     * same level until a reply or refresh resets it to -1.
     */
    private int requestedRankLevel = -1;
    /**
     * Server game time of the next stock refresh; zero or below means unknown, which disables the
     * timed re-request in tick and makes the countdown fall back to the service calculation.
     */
    private long nextRefreshGameTime = -1L;
    private String selectedRank = GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL);
    /**
     * A negative id means the screen holds no dialogue lock and onClose sends nothing.
     */
    private final int dialogueEntityId;
    private boolean dialogueReleased;

    public GuildShopScreen() {
        this(-1);
    }

    public GuildShopScreen(int dialogueEntityId) {
        super(Component.empty());
        this.dialogueEntityId = dialogueEntityId;
    }

    @Override
    protected void init() {
        // Centers the panel in scaled space: a 480-wide window gives 480 / 1.15 ≈ 417.4, minus 256
        // is 161.4, halved and rounded to 81, which is drawn at about 93 gui pixels.
        this.leftPos = Math.round(((float) this.width / GUI_SCALE - IMAGE_WIDTH) / 2.0F);
        this.topPos = Math.round(((float) this.height / GUI_SCALE - IMAGE_HEIGHT) / 2.0F);
        // init also runs after a resize; the request is skipped only while one for the same rank
        // is still outstanding.
        this.requestSelectedShopState();
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Runs every frame so a selected rank above the player's current guild level falls back to
        // the minimum rank before anything is drawn or clicked.
        this.ensureSelectedRankUnlocked();

        int logicalMouseX = toLogicalMouse(mouseX);
        int logicalMouseY = toLogicalMouse(mouseY);
        // The scale is popped in finally so it cannot leak into super.render, which draws in
        // unscaled gui coordinates.
        graphics.pose().pushPose();
        try {
            graphics.pose().scale(GUI_SCALE, GUI_SCALE, 1.0F);
            graphics.blit(TEXTURE, this.leftPos, this.topPos, 0, 0.0F, 0.0F, IMAGE_WIDTH, IMAGE_HEIGHT, TEXTURE_SIZE, TEXTURE_SIZE);
            this.renderRankTabs(graphics, logicalMouseX, logicalMouseY);
            this.renderCoinAmount(graphics);
            this.renderRefreshCountdown(graphics);
            this.renderShopEntries(graphics, logicalMouseX, logicalMouseY);
        } finally {
            graphics.pose().popPose();
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    private void renderRankTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        List<String> ranks = visibleRankTabs();
        int localX = mouseX - this.leftPos;
        int localY = mouseY - this.topPos;
        for (int i = 0; i < ranks.size(); i++) {
            String rank = ranks.get(i);
            // Hit testing always uses the wider hover bounds, so a tab reacts across its full
            // hover area even while drawn narrow.
            boolean hovered = rankTabBounds(i).contains(localX, localY);
            boolean selected = rank.equals(selectedRank);
            Rect source = hovered || selected ? RANK_TAB_HOVER_SRC : RANK_TAB_DEFAULT_SRC;
            // Right-aligns each tab at local x 0 so it sticks out left of the panel: the default
            // source gives x -17, the wider hover source x -27.
            int drawX = 1 - source.width();
            int drawY = rankTabY(i);
            graphics.blit(RANK_TAB_TEXTURE, this.leftPos + drawX, this.topPos + drawY, source.left(), source.top(), source.width(), source.height(), RANK_TAB_TEXTURE_SIZE, RANK_TAB_TEXTURE_SIZE);
            renderRankLetter(graphics, rank, this.leftPos + drawX, this.topPos + drawY);
        }
    }

    private void renderRankLetter(GuiGraphics graphics, String rank, int tabX, int tabY) {
        // The level index minus one selects the glyph column, each 5 + 2 = 7 px apart; level 3
        // reads from x 2 + 2 * 7 = 16.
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

    private void renderCoinAmount(GuiGraphics graphics) {
        // Negative coin values draw as 0, and with no player the count is 0.
        int coins = this.minecraft != null && this.minecraft.player != null ? Math.max(0, this.minecraft.player.getData(GuildAttachments.REPUTATION_COINS)) : 0;
        renderDigitNumber(graphics, coins, COIN_AMOUNT, false);
    }

    private void renderRefreshCountdown(GuiGraphics graphics) {
        int daysRemaining = this.syncedRefreshDaysRemaining();
        renderFittedText(
                graphics,
                Component.translatable("screen.elnovan.shop.refresh_countdown", daysRemaining).getString(),
                REFRESH_COUNTDOWN,
                1.0F,
                0xFF2B2118
        );
    }

    private void renderShopEntries(GuiGraphics graphics, int mouseX, int mouseY) {
        // currentShopEntries may send a state request as a side effect when the synced rank is
        // stale.
        List<GuildReputationShopService.ShopEntry> entries = currentShopEntries();
        for (int i = 0; i < SHOP_SLOTS.length; i++) {
            Rect slot = SHOP_SLOTS[i];
            boolean hovered = isMouseOver(mouseX, mouseY, slot);
            float scale = hovered ? SHOP_SLOT_HOVER_SCALE : SHOP_SLOT_BASE_SCALE;
            // Slots past the end of the entry list get null and draw as an empty frame.
            renderScaledShopSlot(graphics, slot, i, i < entries.size() ? entries.get(i) : null, scale, this.limitAnimationTicks[i]);
        }
    }

    private void renderScaledShopSlot(GuiGraphics graphics, Rect slot, int slotIndex,
            GuildReputationShopService.ShopEntry entry, float scale, int limitTicks) {
        // Slot center in logical space, e.g. slot 0 is 75 wide so its center x is leftPos + 10 +
        // 37.5.
        float centerX = (float) this.leftPos + (float) slot.left() + slot.width() / 2.0F;
        float centerY = (float) this.topPos + (float) slot.top() + slot.height() / 2.0F;
        int shakeX = limitShakeOffset(limitTicks);
        graphics.pose().pushPose();
        try {
            // Translate, scale, translate back scales the slot about its center; the shake is
            // added after the inverse translate, so it shifts by scaled units.
            graphics.pose().translate(centerX, centerY, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.pose().translate(-centerX + shakeX, -centerY, 0.0F);
            renderShopSlot(graphics, slot, slotIndex, entry, limitTicks);
        } finally {
            graphics.pose().popPose();
        }
    }

    /**
     * Maps the countdown to a horizontal offset: ticks 5, 4, 3, 2, 1 give elapsed 0 to 4 and
     * offsets -1, 1, 0, 0, -1.
     */
    private int limitShakeOffset(int ticks) {
        if (ticks <= 0) {
            return 0;
        }
        int elapsed = SHOP_SLOT_LIMIT_ANIMATION_TICKS - ticks;
        return switch (elapsed % 4) {
            case 0 -> -1;
            case 1 -> 1;
            default -> 0;
        };
    }

    private void renderLimitOverlay(GuiGraphics graphics, Rect slot) {
        // setColor tints every following blit; resetting in finally keeps later draws untinted
        // even if the blit throws.
        graphics.setColor(1.0F, 0.45F, 0.45F, SHOP_SLOT_LIMIT_TINT_ALPHA);
        try {
            // Redraws the slot frame over itself with the red tint rather than drawing a separate
            // overlay texture.
            graphics.blit(
                    TEXTURE,
                    this.leftPos + slot.left(),
                    this.topPos + slot.top(),
                    SHOP_SLOT_SRC.left(),
                    SHOP_SLOT_SRC.top(),
                    slot.width(),
                    slot.height(),
                    TEXTURE_SIZE,
                    TEXTURE_SIZE
            );
        } finally {
            graphics.setColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    private void renderShopSlot(GuiGraphics graphics, Rect slot, int slotIndex, GuildReputationShopService.ShopEntry entry, int limitTicks) {
        graphics.blit(TEXTURE, this.leftPos + slot.left(), this.topPos + slot.top(), SHOP_SLOT_SRC.left(), SHOP_SLOT_SRC.top(), slot.width(), slot.height(), TEXTURE_SIZE, TEXTURE_SIZE);
        if (limitTicks > 0) {
            renderLimitOverlay(graphics, slot);
        }
        if (entry == null) {
            return;
        }
        // The same multiplier is sent with a click, so the displayed count and cost match the bulk
        // purchase the server is asked for.
        int multiplier = displayMultiplier(slotIndex, entry);
        int displayCount = entry.count() * multiplier;
        int displayCost = entry.cost() * multiplier;
        // When the id resolves to air, the raw id string is shown instead of an icon and name.
        Item item = BuiltInRegistries.ITEM.get(entry.item());
        if (item != Items.AIR) {
            ItemStack stack = displayStack(entry, item);
            int iconX = this.leftPos + slot.left() + ITEM_ICON_OFFSET.left();
            int iconY = this.topPos + slot.top() + ITEM_ICON_OFFSET.top();
            graphics.renderItem(stack, iconX, iconY);
            // A sold-out slot still shows its icon and cost; only the name line is replaced.
            if (isSoldOut(slotIndex, entry)) {
                renderSoldOutName(graphics, slot);
            } else {
                renderItemName(graphics, entry, stack, displayCount, slot);
            }
        } else if (isSoldOut(slotIndex, entry)) {
            renderSoldOutName(graphics, slot);
        } else {
            renderMissingItemName(graphics, entry.item().toString(), displayCount, slot);
        }
        // The cost is drawn in every filled slot, left-aligned, whether or not the item resolved
        // or is sold out.
        renderDigitNumber(graphics, displayCost, slot.offset(COST_TEXT_OFFSET), false);
    }

    private boolean isSoldOut(int slotIndex, GuildReputationShopService.ShopEntry entry) {
        // A maxCount of zero or below means no limit, so such entries never count as sold out.
        return entry != null && entry.maxCount() > 0 && purchasedCount(slotIndex) >= entry.maxCount();
    }

    private void renderItemName(GuiGraphics graphics, GuildReputationShopService.ShopEntry entry, ItemStack stack, int count, Rect slot) {
        // A custom displayName is a translation key that receives the count; entries naming a
        // magic tome skill always use the generic description so the skill name shows.
        if (!entry.displayName().isEmpty() && entry.magicTomeSkill().isEmpty()) {
            renderFittedName(graphics, Component.translatable(entry.displayName(), Math.max(0, count)).getString(), slot);
            return;
        }
        renderFittedName(graphics, Component.translatable("screen.elnovan.shop.item_description", displayStackName(entry, stack), Math.max(0, count)).getString(), slot);
    }

    private ItemStack displayStack(GuildReputationShopService.ShopEntry entry, Item item) {
        // A tome with a skill that resolves in the skill registry is built for that skill;
        // otherwise, including an unknown skill, a plain stack of entry.count() is shown.
        if (entry.item().equals(MAGIC_TOME) && entry.magicTomeSkill().isPresent()) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(entry.magicTomeSkill().get());
            if (skill != null) {
                return MagicTomeItem.createForMagic(skill);
            }
        }
        return new ItemStack(item, entry.count());
    }

    private Component displayStackName(GuildReputationShopService.ShopEntry entry, ItemStack stack) {
        if (entry.item().equals(MAGIC_TOME) && entry.magicTomeSkill().isPresent()) {
            ManasSkill skill = SkillAPI.getSkillRegistry().get(entry.magicTomeSkill().get());
            if (skill != null) {
                return skill.getChatDisplayName(false);
            }
        }
        return stack.getHoverName();
    }

    /**
     * Shows the raw registry id in the generic description when the item does not resolve.
     */
    private void renderMissingItemName(GuiGraphics graphics, String itemId, int count, Rect slot) {
        renderFittedName(graphics, Component.translatable("screen.elnovan.shop.item_description", itemId, Math.max(0, count)).getString(), slot);
    }

    private void renderSoldOutName(GuiGraphics graphics, Rect slot) {
        Rect area = slot.offset(NAME_TEXT_OFFSET);
        renderCenteredFittedText(
                graphics,
                Component.translatable("screen.elnovan.shop.sold_out").getString(),
                area,
                SHOP_ITEM_NAME_MAX_SCALE,
                0xFFE53935
        );
    }

    private void renderFittedName(GuiGraphics graphics, String value, Rect slot) {
        Rect area = slot.offset(NAME_TEXT_OFFSET);
        renderFittedText(graphics, value, area, SHOP_ITEM_NAME_MAX_SCALE, 0xFF2B2118);
    }

    /**
     * Scale is the smallest of maxScale, width fit and height fit: a 100-px name in the 67x16 name
     * area with a 9-px line gives min(0.85, 0.67, 1.78) = 0.67.
     */
    private void renderFittedText(GuiGraphics graphics, String text, Rect area, float maxScale, int color) {
        int textWidth = this.font.width(text);
        // Empty text or a degenerate area draws nothing, which also avoids dividing by a zero
        // width.
        if (textWidth <= 0 || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        int x = this.leftPos + area.left();
        int y = this.topPos + area.top();
        float scale = Math.min(maxScale, Math.min((float) area.width() / textWidth, (float) area.height() / this.font.lineHeight));
        // Bounds are inclusive, so one is added to right and bottom before converting; the clip
        // keeps oversize text inside the area.
        enableScaledScissor(graphics, this.leftPos + area.left(), this.topPos + area.top(), this.leftPos + area.right() + 1, this.topPos + area.bottom() + 1);
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(this.font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
            // The scissor is cleared in finally so a throwing draw does not leave later rendering
            // clipped.
            graphics.disableScissor();
        }
    }

    private void renderCenteredFittedText(GuiGraphics graphics, String text, Rect area, float maxScale, int color) {
        int textWidth = this.font.width(text);
        if (textWidth <= 0 || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        float scale = Math.min(maxScale, Math.min((float) area.width() / textWidth, (float) area.height() / this.font.lineHeight));
        // Rounded up so centering uses the full drawn extent; the max(0, ...) keeps text from
        // starting left of or above the area.
        int scaledWidth = (int) Math.ceil(textWidth * scale);
        int scaledHeight = (int) Math.ceil(this.font.lineHeight * scale);
        int x = this.leftPos + area.left() + Math.max(0, (area.width() - scaledWidth) / 2);
        int y = this.topPos + area.top() + Math.max(0, (area.height() - scaledHeight) / 2);
        enableScaledScissor(graphics, this.leftPos + area.left(), this.topPos + area.top(), this.leftPos + area.right() + 1, this.topPos + area.bottom() + 1);
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            graphics.drawString(this.font, text, 0, 0, color, false);
        } finally {
            graphics.pose().popPose();
            graphics.disableScissor();
        }
    }

    private void renderDigitNumber(GuiGraphics graphics, int amount, Rect area, boolean rightAligned) {
        // Negative amounts draw as 0.
        String text = Integer.toString(Math.max(0, amount));
        int textWidth = digitTextWidth(text);
        if (textWidth <= 0 || area.width() <= 0 || area.height() <= 0) {
            return;
        }
        // Scale never exceeds 1: the coin area is 42x10, "12345" measures 5 * 6 + 4 = 34 and draws
        // at full size, while "1234567" measures 43 + 6 = 49 and scales to 42 / 49 ≈ 0.86.
        float scale = Math.min(1.0F, Math.min((float) area.width() / textWidth, (float) area.height() / DIGIT_BASE_HEIGHT));
        int scaledWidth = (int) Math.ceil(textWidth * scale);
        int scaledHeight = (int) Math.ceil(DIGIT_BASE_HEIGHT * scale);
        int x = rightAligned ? this.leftPos + area.left() + Math.max(0, area.width() - scaledWidth) : this.leftPos + area.left();
        int y = this.topPos + area.top() + Math.max(0, (area.height() - scaledHeight) / 2);
        enableScaledScissor(graphics, this.leftPos + area.left(), this.topPos + area.top(), this.leftPos + area.right() + 1, this.topPos + area.bottom() + 1);
        graphics.pose().pushPose();
        try {
            graphics.pose().translate(x, y, 0.0F);
            graphics.pose().scale(scale, scale, 1.0F);
            int localX = 0;
            for (int i = 0; i < text.length(); i++) {
                int digitIndex = DIGITS.indexOf(text.charAt(i));
                if (digitIndex < 0) {
                    continue;
                }
                Rect source = DIGIT_SOURCES[digitIndex];
                // Drawing each glyph at y = 9 - height bottom-aligns it, so 9-tall glyphs start at
                // 0 and 8-tall ones at 1.
                graphics.blit(TEXTURE, localX, DIGIT_BASE_HEIGHT - source.height(), source.left(), source.top(), source.width(), source.height(), TEXTURE_SIZE, TEXTURE_SIZE);
                localX += source.width() + DIGIT_DRAW_GAP;
            }
        } finally {
            graphics.pose().popPose();
            graphics.disableScissor();
        }
    }

    /**
     * Must match the advance used in renderDigitNumber: glyph widths plus one gap between
     * consecutive glyphs, with no trailing gap.
     */
    private int digitTextWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            int digitIndex = DIGITS.indexOf(text.charAt(i));
            if (digitIndex < 0) {
                continue;
            }
            if (width > 0) {
                width += DIGIT_DRAW_GAP;
            }
            width += DIGIT_SOURCES[digitIndex].width();
        }
        return width;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The tab test uses truncated integer local coordinates, while slot hit tests use the
        // exact double values.
        double logicalMouseX = toLogicalMouse(mouseX);
        double logicalMouseY = toLogicalMouse(mouseY);
        int localX = (int) logicalMouseX - this.leftPos;
        int localY = (int) logicalMouseY - this.topPos;
        if (handleRankTabClick(localX, localY)) {
            ScreenHelper.clicked();
            return true;
        }
        for (int i = 0; i < SHOP_SLOTS.length; i++) {
            if (isMouseOver(logicalMouseX, logicalMouseY, SHOP_SLOTS[i])) {
                List<GuildReputationShopService.ShopEntry> entries = currentShopEntries();
                // A click on an empty slot is consumed without sending anything.
                if (i >= entries.size()) {
                    return true;
                }
                // Sends the selected rank's level index, slot and multiplier; the shown cost and
                // any limit check are the server's to enforce.
                PacketDistributor.sendToServer(new BuyGuildShopItemPayload(GuildLevelData.levelIndexForRank(selectedRank), i, displayMultiplier(i, entries.get(i))));
                ScreenHelper.clicked();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void tick() {
        super.tick();
        // Counts each slot's animation down to zero once per client tick.
        for (int i = 0; i < this.limitAnimationTicks.length; i++) {
            if (this.limitAnimationTicks[i] > 0) {
                this.limitAnimationTicks[i]--;
            }
        }
        // Once the announced refresh time passes it is cleared so this fires once; the old entries
        // stay visible until the new state arrives.
        if (this.nextRefreshGameTime > 0L && this.currentGameTime() >= this.nextRefreshGameTime) {
            this.nextRefreshGameTime = -1L;
            this.requestSelectedShopState();
        }
    }

    /**
     * Ignores slots out of range and reports for a rank other than the selected one.
     */
    public void handleLimitReached(int rankLevel, int slot) {
        if (slot < 0 || slot >= this.limitAnimationTicks.length) {
            return;
        }
        if (GuildLevelData.levelIndexForRank(selectedRank) != rankLevel) {
            return;
        }
        this.limitAnimationTicks[slot] = SHOP_SLOT_LIMIT_ANIMATION_TICKS;
    }

    public void handleShopState(GuildShopStatePayload payload) {
        // Drops replies for another rank, such as a late reply after the user switched tabs.
        if (payload.rankLevel() != GuildLevelData.levelIndexForRank(selectedRank)) {
            return;
        }
        this.syncedRankLevel = payload.rankLevel();
        // Clearing the outstanding request lets later requests for this rank go out.
        this.requestedRankLevel = -1;
        this.nextRefreshGameTime = payload.nextRefreshGameTime();
        this.syncedEntries = List.copyOf(payload.entries());
        this.syncedPurchasedCounts = List.copyOf(payload.purchasedCounts());
    }

    /**
     * Clears everything, including requestedRankLevel, so the fresh request is sent even if one
     * for this rank was pending.
     */
    public void handleShopRefresh() {
        this.syncedEntries = List.of();
        this.syncedPurchasedCounts = List.of();
        this.syncedRankLevel = -1;
        this.requestedRankLevel = -1;
        this.nextRefreshGameTime = -1L;
        this.requestSelectedShopState();
    }

    /**
     * Left empty so no dimmed backdrop is drawn behind the panel.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Left empty so the world behind is not blurred.
     */
    @Override
    protected void renderBlurredBackground(float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void onClose() {
        // Released before super.onClose so the close payload goes out while the screen still has
        // its state.
        this.releaseDialogueLock();
        super.onClose();
    }

    private void releaseDialogueLock() {
        // dialogueReleased makes the payload go out at most once per screen.
        if (this.dialogueReleased || this.dialogueEntityId < 0) {
            return;
        }
        this.dialogueReleased = true;
        PacketDistributor.sendToServer(new CloseDialoguePayload(this.dialogueEntityId));
    }

    /**
     * Rounds to the nearest logical pixel for render hover tests; the double overload keeps the
     * fraction for clicks.
     */
    private int toLogicalMouse(int coordinate) {
        return Math.round(coordinate / GUI_SCALE);
    }

    private double toLogicalMouse(double coordinate) {
        return coordinate / GUI_SCALE;
    }

    /**
     * Multiplies logical bounds by GUI_SCALE, flooring the start and ceiling the end so the clip
     * grows outward: left 100 becomes 115, right 150 becomes 173.
     */
    private void enableScaledScissor(GuiGraphics graphics, int left, int top, int right, int bottom) {
        graphics.enableScissor(
                (int) Math.floor(left * GUI_SCALE),
                (int) Math.floor(top * GUI_SCALE),
                (int) Math.ceil(right * GUI_SCALE),
                (int) Math.ceil(bottom * GUI_SCALE)
        );
    }

    /**
     * Edges are inclusive and coordinates must already be logical.
     */
    private boolean isMouseOver(double mouseX, double mouseY, Rect rect) {
        return mouseX >= this.leftPos + rect.left()
                && mouseX <= this.leftPos + rect.right()
                && mouseY >= this.topPos + rect.top()
                && mouseY <= this.topPos + rect.bottom();
    }

    /**
     * Switching tabs clears the synced data so the old rank's stock is never shown under the new
     * tab; requestedRankLevel is left alone so a request already pending for that rank is not
     * duplicated.
     */
    private boolean handleRankTabClick(int localX, int localY) {
        List<String> ranks = visibleRankTabs();
        for (int i = 0; i < ranks.size(); i++) {
            if (!rankTabBounds(i).contains(localX, localY)) {
                continue;
            }
            selectedRank = ranks.get(i);
            syncedEntries = List.of();
            syncedPurchasedCounts = List.of();
            syncedRankLevel = -1;
            nextRefreshGameTime = -1L;
            requestSelectedShopState();
            return true;
        }
        return false;
    }

    private Rect rankTabBounds(int index) {
        int top = rankTabY(index);
        // Always the hover width, spanning local x -27 to 0, so the hit area does not change with
        // state.
        return new Rect(1 - RANK_TAB_HOVER_SRC.width(), top, 0, top + RANK_TAB_HOVER_SRC.height() - 1);
    }

    private int rankTabY(int index) {
        return RANK_TAB_START_Y + index * (RANK_TAB_HOVER_SRC.height() + RANK_TAB_GAP);
    }

    private void ensureSelectedRankUnlocked() {
        // The normalized rank is kept only if it is among the visible tabs; otherwise the minimum
        // rank is selected.
        String normalizedRank = GuildLevelData.normalizeRank(selectedRank);
        List<String> ranks = visibleRankTabs();
        selectedRank = ranks.contains(normalizedRank) ? normalizedRank : GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL);
    }

    private List<String> visibleRankTabs() {
        // Without a player only the minimum rank tab is offered.
        if (this.minecraft == null || this.minecraft.player == null) {
            return List.of(GuildLevelData.rankForLevel(GuildLevelData.MIN_LEVEL));
        }

        GuildLevelData guildLevel = this.minecraft.player.getData(GuildAttachments.GUILD_LEVEL);
        return GuildLevelData.ranksUpToLevel(guildLevel.levelIndex());
    }

    /**
     * Returns the synced entries only when they belong to the selected rank; otherwise it asks for
     * them and returns an empty list.
     */
    private List<GuildReputationShopService.ShopEntry> currentShopEntries() {
        int selectedRankLevel = GuildLevelData.levelIndexForRank(selectedRank);
        if (this.syncedRankLevel == selectedRankLevel) {
            return this.syncedEntries;
        }
        this.requestSelectedShopState();
        return List.of();
    }

    private void requestSelectedShopState() {
        int rankLevel = GuildLevelData.levelIndexForRank(selectedRank);
        // No request is sent without a player or while one for the same level is outstanding;
        // render calls this every frame through currentShopEntries, so this guard limits it to one
        // send.
        if (this.minecraft == null || this.minecraft.player == null || this.requestedRankLevel == rankLevel) {
            return;
        }

        this.requestedRankLevel = rankLevel;
        PacketDistributor.sendToServer(new RequestGuildShopStatePayload(rankLevel));
    }

    private int syncedRefreshDaysRemaining() {
        // Without a server refresh time, the service estimates days from the local game time.
        if (this.nextRefreshGameTime <= 0L) {
            return GuildReputationShopService.refreshDaysRemaining(this.currentGameTime());
        }
        // Clamped to at least one tick and one day, so an overdue refresh shows 1 rather than 0;
        // 30000 ticks left gives (30000 + 23999) / 24000 = 2.
        long ticksRemaining = Math.max(1L, this.nextRefreshGameTime - this.currentGameTime());
        // Round up to whole in-game days (24000 ticks each)
        return (int) Math.max(1L, (ticksRemaining + 24000L - 1L) / 24000L);
    }

    /**
     * Holding shift buys in bulk up to 10: maxCount 20, 4 bought and count 2 give 16 / 2 = 8 by
     * limit; 50 coins at cost 10 give 5; the result is min(10, 8, 5) = 5.
     */
    private int displayMultiplier(int slotIndex, GuildReputationShopService.ShopEntry entry) {
        if (!hasShiftDown()) {
            return 1;
        }

        // With maxCount 0 the remaining limit is 0, so maxByLimit is 0 and shift still yields a
        // multiplier of 1.
        int remainingLimit = Math.max(0, entry.maxCount() - purchasedCount(slotIndex));
        int maxByLimit = remainingLimit / Math.max(1, entry.count());
        // A cost of zero or below gives 0 by coins, so the multiplier falls back to 1.
        int maxByCoins = entry.cost() > 0 ? currentCoins() / entry.cost() : 0;
        int maxPurchases = Math.min(10, Math.min(maxByLimit, maxByCoins));
        return Math.max(1, maxPurchases);
    }

    private int currentCoins() {
        if (this.minecraft == null || this.minecraft.player == null) {
            return 0;
        }
        return Math.max(0, this.minecraft.player.getData(GuildAttachments.REPUTATION_COINS));
    }

    private int purchasedCount(int slotIndex) {
        // Slots without a synced count, including before any state arrives, report zero purchases.
        if (slotIndex < 0 || slotIndex >= this.syncedPurchasedCounts.size()) {
            return 0;
        }
        return Math.max(0, this.syncedPurchasedCounts.get(slotIndex));
    }

    private long currentGameTime() {
        // Without a loaded level the time reads as 0, which never reaches a positive refresh time.
        return this.minecraft != null && this.minecraft.level != null ? this.minecraft.level.getGameTime() : 0L;
    }

    /**
     * Inclusive pixel rectangle: width and height count both edges, so (10, 49, 84, 90) is 75x42.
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

        /**
         * Treats the argument as relative to this rect's top-left: slot 0 with COST_TEXT_OFFSET
         * gives (53, 57, 82, 65); this rect's right and bottom are not used.
         */
        private Rect offset(Rect offset) {
            return new Rect(
                    this.left + offset.left(),
                    this.top + offset.top(),
                    this.left + offset.right(),
                    this.top + offset.bottom()
            );
        }
    }
}
