// Stand-in for Minecraft's InteractionHand (not served by any registry): main or off hand.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
