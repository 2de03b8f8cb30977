/*
 * Routes a server request to open a dialogue to the matching client screen, using the payload's
 * dialogue id to choose which kind of screen to build.
 */
package com.elnovan.client;

import com.elnovan.client.screen.GuildTaskBoardScreen;
import com.elnovan.client.screen.YuukiDialogueScreen;
import com.elnovan.network.OpenDialoguePayload;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GuildDialogueClient {
    private static final ResourceLocation GUILD_MENU_DIALOGUE = ResourceLocation.fromNamespaceAndPath("elnovan", "yuuki_guild_menu");

    public static void open(OpenDialoguePayload payload) {
        // The guild menu id gets a dialogue whose menu can open the task board for the same
        // entity; every other id gets the plain dialogue screen.
        if (GUILD_MENU_DIALOGUE.equals(payload.id())) {
            Minecraft.getInstance().setScreen(YuukiDialogueScreen.guildMenu(
                payload.id(),
                payload.entityId(),
                payload.dialogue(),
                () -> new GuildTaskBoardScreen(payload.entityId())));
            return;
        }

        Minecraft.getInstance().setScreen(new YuukiDialogueScreen(payload.id(), payload.entityId(), payload.dialogue()));
    }
}
