/*
 * Bridges guild task packets to the task board. One call opens the board focused on a carried
 * task. Accept results go only to a board that is already open, and are discarded otherwise.
 */
package com.elnovan.client;

import com.elnovan.client.screen.GuildTaskBoardScreen;
import com.elnovan.network.AcceptGuildTaskResultPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public final class GuildTaskClient {
    private GuildTaskClient() {
    }

    public static void openCarriedTask(ResourceLocation taskId) {
        Minecraft.getInstance().setScreen(GuildTaskBoardScreen.openCarriedTask(taskId));
    }

    public static void handleAcceptResult(AcceptGuildTaskResultPayload payload) {
        if (Minecraft.getInstance().screen instanceof GuildTaskBoardScreen screen) {
            screen.handleAcceptTaskResult(payload.taskId(), payload.accepted());
        }
    }
}
