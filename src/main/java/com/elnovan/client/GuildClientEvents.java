/*
 * Client-only handlers, attached in the main mod class only on the physical client. They register
 * renderers for the two custom entities and a cutout layer for the spawner block. For a player
 * holding a guild signature, they draw a clickable bookmark beside the main screen that opens the
 * adventurer guild screen. They also hide the HUD while the Yuuki dialogue screen is open and
 * adjust name tags. For name tags this means dwarf task markers plus guild name decoration on
 * players. The dwarf marker predicate is registered lazily from two entry points and guarded by a
 * static flag so it is added once.
 */
package com.elnovan.client;

import com.elnovan.GuildPlayerEvents;
import com.elnovan.TensuraGuild;
import com.elnovan.client.screen.AdventurerGuildScreen;
import com.elnovan.client.screen.YuukiDialogueScreen;
import com.elnovan.data.DwarfTaskService;
import com.elnovan.data.GuildMemberPublicData;
import com.elnovan.data.GuildSignatureData;
import com.elnovan.registry.GuildAttachments;
import com.elnovan.registry.GuildBlocks;
import com.elnovan.registry.GuildEntityTypes;

import io.github.manasmods.tensura.client.entity.human.OtherworlderRenderer;
import io.github.manasmods.tensura.client.screen.MainScreen;
import io.github.manasmods.tensura.util.client.ScreenHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

public class GuildClientEvents {
    private static final ResourceLocation BOOKMARK_TEXTURE = ResourceLocation.fromNamespaceAndPath(TensuraGuild.MOD_ID, "textures/gui/guild_bookmark.png");
    private static final int MAIN_GUI_WIDTH = 256;
    private static final int MAIN_GUI_HEIGHT = 163;
    /**
     * Offsets are relative to the centred 256x163 main GUI; x -18 with width 18 puts the bookmark
     * flush against the GUI's left edge.
     */
    private static final int BOOKMARK_X = -18;
    private static final int BOOKMARK_Y = 41;
    private static final int BOOKMARK_WIDTH = 18;
    private static final int BOOKMARK_HEIGHT = 12;
    /**
     * Set once the marker predicate is added; it is never reset, so the predicate stays registered
     * for the session.
     */
    private static boolean dwarfTaskMarkerRegistered = false;

    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GuildEntityTypes.YUUKI_KAGURAZAKA.get(), context -> new OtherworlderRenderer(context, true));
        event.registerEntityRenderer(GuildEntityTypes.LAPLACE.get(), context -> new OtherworlderRenderer(context, true));
        ItemBlockRenderTypes.setRenderLayer(GuildBlocks.YUUKI_KAGURAZAKA_SPAWNER.get(), RenderType.cutout());
        // Also called from onRenderNameTag, so the predicate exists even if this event arrived
        // before the flag could be set.
        registerDwarfTaskMarkerPredicate();
    }

    public static void onScreenRenderPost(ScreenEvent.Render.Post event) {
        if (!(event.getScreen() instanceof MainScreen) || !hasGuildSignature()) {
            return;
        }

        GuiGraphics graphics = event.getGuiGraphics();
        // Example: a 854x480 screen gives left (854-256)/2 = 299 and top (480-163)/2 = 158, so the
        // bookmark covers x 281..298 and y 199..210.
        int left = (event.getScreen().width - MAIN_GUI_WIDTH) / 2;
        int top = (event.getScreen().height - MAIN_GUI_HEIGHT) / 2;
        graphics.blit(BOOKMARK_TEXTURE, left + BOOKMARK_X, top + BOOKMARK_Y, 0.0F, 0.0F, BOOKMARK_WIDTH, BOOKMARK_HEIGHT, BOOKMARK_WIDTH, BOOKMARK_HEIGHT);
    }

    public static void onMouseButtonPressedPre(ScreenEvent.MouseButtonPressed.Pre event) {
        if (!(event.getScreen() instanceof MainScreen) || event.getButton() != 0 || !hasGuildSignature()) {
            return;
        }

        int left = (event.getScreen().width - MAIN_GUI_WIDTH) / 2;
        int top = (event.getScreen().height - MAIN_GUI_HEIGHT) / 2;
        double mouseX = event.getMouseX();
        double mouseY = event.getMouseY();
        // Uses the same rectangle as the drawing code, with exclusive right and bottom edges, so
        // clicks register exactly on the drawn pixels.
        if (mouseX >= left + BOOKMARK_X
                && mouseX < left + BOOKMARK_X + BOOKMARK_WIDTH
                && mouseY >= top + BOOKMARK_Y
                && mouseY < top + BOOKMARK_Y + BOOKMARK_HEIGHT) {
            Minecraft.getInstance().setScreen(new AdventurerGuildScreen());
            ScreenHelper.clicked();
            // Canceling stops the main screen from also handling this left click after the guild
            // screen has been opened.
            event.setCanceled(true);
        }
    }

    /**
     * Canceling the pre event suppresses the whole HUD while the dialogue screen is shown.
     */
    public static void onRenderGuiPre(RenderGuiEvent.Pre event) {
        if (Minecraft.getInstance().screen instanceof YuukiDialogueScreen) {
            event.setCanceled(true);
        }
    }

    /**
     * Registered at LOWEST priority, so the player name edit here builds on content other
     * listeners have already set.
     */
    public static void onRenderNameTag(RenderNameTagEvent event) {
        registerDwarfTaskMarkerPredicate();
        DwarfTaskMarkers.render(event);

        if (!(event.getEntity() instanceof Player player)) {
            return;
        }

        GuildMemberPublicData data = player.getData(GuildAttachments.GUILD_MEMBER_PUBLIC);
        if (GuildPlayerEvents.hasNameDecoration(data) && GuildPlayerEvents.hasTensuraDisplayName(player)) {
            Component formatted = GuildPlayerEvents.buildDisplayName(player, data, event.getContent());
            // The decorated name takes the original content's style, so colour and formatting set
            // earlier are kept.
            event.setContent(formatted.copy().withStyle(event.getContent().getStyle()));
        }
    }

    /**
     * False while no local player exists, for example on the title screen.
     */
    private static boolean hasGuildSignature() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) {
            return false;
        }
        GuildSignatureData data = minecraft.player.getData(GuildAttachments.GUILD_SIGNATURE);
        return data.hasSignature();
    }

    private static void registerDwarfTaskMarkerPredicate() {
        if (dwarfTaskMarkerRegistered) {
            return;
        }

        // The returned remover is discarded. The predicate answers false when there is no local
        // player and otherwise defers to the dwarf task service for that player and dwarf.
        DwarfTaskMarkers.registerMarkerPredicate(dwarf -> {
            Minecraft minecraft = Minecraft.getInstance();
            return minecraft.player != null && DwarfTaskService.shouldShowMarker(minecraft.player, dwarf);
        });
        dwarfTaskMarkerRegistered = true;
    }
}
