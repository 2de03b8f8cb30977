/*
 * Opens the dwarf task dialogue screen on the client, building it from the received payload.
 */
package com.elnovan.client;

import com.elnovan.client.screen.DwarfTaskDialogueScreen;
import com.elnovan.network.OpenDwarfTaskDialoguePayload;

import net.minecraft.client.Minecraft;

public final class DwarfTaskClient {
    private DwarfTaskClient() {}

    public static void open(OpenDwarfTaskDialoguePayload payload) {
        Minecraft.getInstance().setScreen(new DwarfTaskDialogueScreen(payload));
    }
}
