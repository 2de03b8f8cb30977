// Stand-in for Minecraft's AdvancementHolder (not served by any registry): an advancement with its id; equal by id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, Advancement value) {
    @Override public boolean equals(Object o) { return this == o || o instanceof AdvancementHolder other && id.equals(other.id); }

    @Override public int hashCode() { return id.hashCode(); }

    @Override public String toString() { return id.toString(); }
}
