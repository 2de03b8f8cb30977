/*
 * Registers three structure processor types under "elnovan", each wrapping the codec that reads
 * the processor's settings from template JSON.
 */
package com.elnovan.registry;

import com.elnovan.TensuraGuild;
import com.elnovan.world.processor.GroundLevelProcessor;
import com.elnovan.world.processor.SmartGrassProcessor;
import com.elnovan.world.structure.WaterloggingFixProcessor;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds the codec-backed processor types that structure template JSON refers to by
 * "elnovan:<name>".
 */
public class GuildProcessors {

    /**
     * Each StructureProcessorType needs only a codec, so every entry is a lambda that returns that
     * codec.
     */
    public static final DeferredRegister<StructureProcessorType<?>> PROCESSORS =
            DeferredRegister.create(Registries.STRUCTURE_PROCESSOR, "elnovan");

    /**
     * The outer lambda is the deferred supplier and the inner one is the StructureProcessorType.
     * The registry name is "no_waterlog_processor", not the field name, so JSON refers to it as
     * "elnovan:no_waterlog_processor".
     */
    public static final DeferredHolder<StructureProcessorType<?>, StructureProcessorType<WaterloggingFixProcessor>> WATERLOGGING_FIX =
            PROCESSORS.register("no_waterlog_processor", () -> () -> WaterloggingFixProcessor.CODEC);

    public static final DeferredHolder<StructureProcessorType<?>, StructureProcessorType<SmartGrassProcessor>> SMART_GRASS =
            PROCESSORS.register("smart_grass", () -> () -> SmartGrassProcessor.CODEC);

    public static final DeferredHolder<StructureProcessorType<?>, StructureProcessorType<GroundLevelProcessor>> GROUND_LEVEL =
            PROCESSORS.register("ground_level", () -> () -> GroundLevelProcessor.CODEC);

    /**
     * Must be called with the mod event bus before registration runs, or none of the three holders
     * will resolve.
     */
    public static void init(IEventBus bus) {
        PROCESSORS.register(bus);
        TensuraGuild.LOGGER.info("Structure processors registered!");
    }
}
