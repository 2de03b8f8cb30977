// Stand-in for Minecraft's MemoryStatus (not served by any registry): a memory's required state.
package net.minecraft.world.entity.ai.memory;

public enum MemoryStatus { VALUE_PRESENT, VALUE_ABSENT, REGISTERED }
