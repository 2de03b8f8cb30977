/*
 * Forwards shop packets to the shop screen. Limit notices, full state and refresh signals reach
 * the screen only when it is the one currently open. Otherwise they are dropped, because nothing
 * here stores them for later.
 */
package com.elnovan.client;

import com.elnovan.client.screen.GuildShopScreen;
import com.elnovan.network.GuildShopLimitReachedPayload;
import com.elnovan.network.GuildShopStatePayload;

import net.minecraft.client.Minecraft;

public final class GuildShopClient {
    private GuildShopClient() {
    }

    public static void handleLimitReached(GuildShopLimitReachedPayload payload) {
        if (Minecraft.getInstance().screen instanceof GuildShopScreen screen) {
            screen.handleLimitReached(payload.rankLevel(), payload.slot());
        }
    }

    public static void handleState(GuildShopStatePayload payload) {
        if (Minecraft.getInstance().screen instanceof GuildShopScreen screen) {
            screen.handleShopState(payload);
        }
    }

    public static void handleRefresh() {
        if (Minecraft.getInstance().screen instanceof GuildShopScreen screen) {
            screen.handleShopRefresh();
        }
    }
}
