/*
 * Declares the resource key for the adventurer guild structure in the elnovan namespace. Calling
 * register only logs, but it also loads the class, which creates the key field.
 */
package com.elnovan.init;

import com.elnovan.TensuraGuild;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.Structure;

public class GuildStructures {

    public static final ResourceKey<Structure> ADVENTURER_GUILD = registerKey("adventurer_guild");

    private static ResourceKey<Structure> registerKey(String name) {
        return ResourceKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("elnovan", name));
    }

    public static void register() {
        TensuraGuild.LOGGER.info("Registering Structures for {}", TensuraGuild.MOD_ID);
    }
}
