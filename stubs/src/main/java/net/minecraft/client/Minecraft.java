// Stand-in for Minecraft's Minecraft (not served by any registry): the client singleton with its screen, player copy, level and managers.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderNameTagEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public final GameRenderer gameRenderer = new GameRenderer();
    @Nullable
    public Screen screen;
    @Nullable
    public ClientLevel level;
    @Nullable
    public LocalPlayer player;
    public boolean hudRendered;
    private final Window window = new Window(427, 240);
    private final LanguageManager languageManager = new LanguageManager();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final TextureManager textureManager = new TextureManager();
    private final SkinManager skinManager = new SkinManager();
    private float partialTick;
    private final DeltaTracker timer = runsNormally -> partialTick;
    @Nullable
    private MinecraftServer singleplayerServer;

    /**
     * Builds the client on first call, unlike the real getInstance, which only returns the
     * instance made at startup and never constructs one.
     */
    public static Minecraft getInstance() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /**
     * Null here just clears the screen and grabs the mouse, while the real client opens the title
     * screen when no level is loaded and NeoForge also fires screen opening and closing events.
     */
    public void setScreen(@Nullable Screen newScreen) {
        Screen old = screen;
        if (old != null && newScreen != old) old.removed();
        screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            mouseHandler.releaseMouse();
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        } else {
            mouseHandler.grabMouse();
        }
    }

    /**
     * Only passes packets to the player, syncs it and ticks the screen; the real client tick also
     * advances the level, HUD and sound.
     */
    public void tick() {
        if (player != null && singleplayerServer != null) {
            PacketDistributor.handleClientBound(singleplayerServer.getPlayerList().getPlayer(player.getUUID()), player);
        }
        if (player != null) player.syncFromServer();
        if (screen != null) screen.tick();
    }

    public void connect(MinecraftServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        level = new ClientLevel(serverPlayer.level().dimension());
        player = new LocalPlayer(this, level, serverPlayer.getGameProfile(), serverPlayer.getId());
        level.addEntity(player);
        player.syncFromServer();
        serverPlayer.syncAllData();
    }

    public GuiGraphics renderFrame(int mouseX, int mouseY) {
        GuiGraphics graphics = new GuiGraphics(this);
        hudRendered = false;
        if (level != null) {
            hudRendered = !NeoForge.EVENT_BUS.post(new RenderGuiEvent.Pre(graphics, timer)).isCanceled() && !options.hideGui;
        }
        Screen current = screen;
        if (current != null) {
            current.render(graphics, mouseX, mouseY, partialTick);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(current, graphics, mouseX, mouseY, partialTick));
        }
        return graphics;
    }

    public boolean click(double mouseX, double mouseY, int button) {
        Screen current = screen;
        if (current == null) return false;
        if (NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(current, mouseX, mouseY, button)).isCanceled()) return true;
        return current.mouseClicked(mouseX, mouseY, button);
    }

    public Component renderNameTag(Entity entity) {
        PoseStack poseStack = new PoseStack();
        RenderNameTagEvent event = new RenderNameTagEvent(entity, entity.getDisplayName(), null, poseStack,
            type -> Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX_COLOR), 0xF000F0, partialTick);
        NeoForge.EVENT_BUS.post(event);
        return event.getContent();
    }

    public DeltaTracker getTimer() {
        return timer;
    }

    @Nullable
    public MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public Window getWindow() {
        return window;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }
}
