/*
 * Registers one structure type, backed by the codec that decodes JigsawMinHeightStructure from
 * structure JSON.
 */
package com.elnovan.registry;

import com.elnovan.TensuraGuild;
import com.elnovan.world.structure.JigsawMinHeightStructure;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers the custom structure types introduced by this mod.
 */
public class GuildStructureTypes {

    /**
     * Structure JSON selects this type as "elnovan:jigsaw_min_height".
     */
    public static final DeferredRegister<StructureType<?>> STRUCTURE_TYPES =
            DeferredRegister.create(Registries.STRUCTURE_TYPE, "elnovan");

    /**
     * The outer lambda supplies the entry to the register, and the inner lambda is the
     * StructureType itself, returning the codec.
     */
    public static final DeferredHolder<StructureType<?>, StructureType<JigsawMinHeightStructure>> JIGSAW_MIN_HEIGHT =
            STRUCTURE_TYPES.register("jigsaw_min_height",
                    () -> () -> JigsawMinHeightStructure.CODEC);

    /**
     * Needs the mod event bus before registration runs; without it, the type is never bound and
     * structures using it fail to load.
     */
    public static void init(IEventBus bus) {
        STRUCTURE_TYPES.register(bus);
        TensuraGuild.LOGGER.info("Structure types registered!");
    }
}
