/*
 * Exercises the mod's worldgen on the host server's overworld. Shipped JSON is read from the
 * classpath and decoded with registry-aware ops, sometimes after a text edit. Structure start
 * searches run through findGenerationPoint with a context over hand-placed stone. The three
 * processors are applied to single block infos. Blocks written into the level by a test are
 * exactly what the start search and the processors read back, so each test sets up its own terrain
 * before searching.
 */
package com.elnovan.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnovan.GuildTestHost;
import com.elnovan.world.processor.GroundLevelProcessor;
import com.elnovan.world.processor.SmartGrassProcessor;
import com.elnovan.world.structure.JigsawMinHeightStructure;
import com.elnovan.world.structure.WaterloggingFixProcessor;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate.StructureBlockInfo;

import org.junit.jupiter.api.Test;

class GuildWorldgenTest {
    private final GuildTestHost host = new GuildTestHost();
    private final ServerLevel level = host.server.overworld();

    /**
     * Parses a classpath resource as UTF-8 JSON and closes the reader afterwards.
     */
    private static JsonElement json(String path) throws Exception {
        try (var reader = new InputStreamReader(GuildWorldgenTest.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private Structure structure(String namespace, String path) {
        return host.server.registryAccess().registryOrThrow(Registries.STRUCTURE).get(ResourceLocation.fromNamespaceAndPath(namespace, path));
    }

    /**
     * Edits are plain text replacements on Gson's compact form, so each search string must match
     * without spaces. The avoid radius is also cut from 4 to 0 so that the nearby neighbour set
     * cannot refuse these variants, as it does the shipped structure.
     */
    private JigsawMinHeightStructure decode(String replace, String with) throws Exception {
        String text = json("/data/elnovan/worldgen/structure/adventurer_guild.json").toString().replace(replace, with)
                .replace("\"avoid_other_structures_radius\":4", "\"avoid_other_structures_radius\":0");
        return (JigsawMinHeightStructure) Structure.DIRECT_CODEC.parse(RegistryOps.create(JsonOps.INSTANCE, host.server.registryAccess()),
                JsonParser.parseString(text)).getOrThrow();
    }

    private Optional<Structure.GenerationStub> generate(Structure structure, ChunkPos chunk) {
        return ((JigsawMinHeightStructure) structure).findGenerationPoint(context(chunk));
    }

    /**
     * The context uses seed 42 and a biome check that accepts every biome, so only height and
     * terrain can decide a start. The template manager slot is left null.
     */
    private Structure.GenerationContext context(ChunkPos chunk) {
        return new Structure.GenerationContext(host.server.registryAccess(),
                level.getChunkSource().getGenerator(), level.getChunkSource().getGenerator().getBiomeSource(),
                level.getChunkSource().randomState(), null, 42L, chunk, level, biome -> true);
    }

    /**
     * Lays a 41 by 41 stone floor from -20 to 20 on both axes. It covers chunk (0,0) with a margin
     * on each side, and flag 3 sends the changes as normal block updates.
     */
    private void floor(int y) {
        for (int x = -20; x <= 20; x++) {
            for (int z = -20; z <= 20; z++) {
                level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    @Test
    void shippedWorldgenDecodesThroughTheModsCodecs() throws Exception {
        assertInstanceOf(JigsawMinHeightStructure.class, structure("elnovan", "adventurer_guild"));
        // The shipped processor list must decode to the mod's three processors in this exact
        // order.
        StructureProcessorList list = StructureProcessorType.DIRECT_CODEC
                .parse(JsonOps.INSTANCE, json("/data/elnovan/worldgen/processor_list/adventurer_guild.json")).getOrThrow();
        assertEquals(List.of(GroundLevelProcessor.INSTANCE, SmartGrassProcessor.INSTANCE, WaterloggingFixProcessor.INSTANCE),
                list.list());
        // Reach plus the beard padding past 256 is refused.
        assertTrue(JigsawMinHeightStructure.CODEC.codec().parse(RegistryOps.create(JsonOps.INSTANCE, host.server.registryAccess()),
                JsonParser.parseString(json("/data/elnovan/worldgen/structure/adventurer_guild.json").toString()
                        .replace("\"max_distance_from_center\":80", "\"max_distance_from_center\":250"))).error().isPresent());
        // The start pool's piece ships as a (blank) gzip NBT template.
        String piece = json("/data/elnovan/worldgen/template_pool/adventurer_guild/start.json").getAsJsonObject().getAsJsonArray("elements")
                .get(0).getAsJsonObject().getAsJsonObject("element").get("location").getAsString().replace("elnovan:", "");
        // The template is read as gzip NBT with a read limit of 1 << 20, which is 1,048,576 bytes.
        // Only its top-level keys are compared.
        try (var in = new DataInputStream(new GZIPInputStream(GuildWorldgenTest.class.getResourceAsStream("/data/elnovan/structure/" + piece + ".nbt")))) {
            assertEquals(Set.of("DataVersion", "size", "palette", "blocks", "entities"), NbtIo.read(in, NbtAccounter.create(1 << 20)).getAllKeys());
        }
    }

    @Test
    void lowAbsoluteStartIsRaisedToMinYAndUnevenTerrainIsRefused() throws Exception {
        // Dropping the heightmap projection makes the start height absolute. On a floor at 70, the
        // start still lands on the shipped minY of 63.
        JigsawMinHeightStructure absolute = decode(",\"project_start_to_heightmap\":\"WORLD_SURFACE_WG\"", "");
        floor(70);
        assertEquals(63, generate(absolute, new ChunkPos(0, 0)).orElseThrow().position().getY());

        // The projected variant, with minY set to 0, finds a start on the flat floor.
        JigsawMinHeightStructure projected = decode("\"minY\":63", "\"minY\":0");
        assertTrue(generate(projected, new ChunkPos(0, 0)).isPresent());
        // A 19-block stone column at (8, 71..89) inside chunk (0,0) makes the ground uneven enough
        // for the same search to be refused.
        for (int y = 71; y < 90; y++) {
            level.setBlock(new BlockPos(8, y, 8), Blocks.STONE.defaultBlockState(), 3);
        }
        assertFalse(generate(projected, new ChunkPos(0, 0)).isPresent());
    }

    @Test
    void startNearAnotherRandomSpreadSetIsRefused() {
        floor(70);
        assertFalse(generate(structure("elnovan", "adventurer_guild"), new ChunkPos(0, 0)).isPresent());
        // The neighbour's own set contains it, so it never blocks itself.
        assertTrue(generate(structure("elnovantest", "neighbour"), new ChunkPos(0, 0)).isPresent());
    }

    @Test
    void processorsDropAirBlendGrassAndDryWaterloggedBlocks() {
        BlockPos pos = new BlockPos(3, 71, 3);
        // Air is dropped rather than placed.
        assertNull(process(GroundLevelProcessor.INSTANCE, new StructureBlockInfo(pos, Blocks.AIR.defaultBlockState(), null)));

        StructureBlockInfo grass = new StructureBlockInfo(pos, Blocks.GRASS_BLOCK.defaultBlockState(), null);
        // With nothing around it, grass comes back as the same block info, unchanged.
        assertSame(grass, process(SmartGrassProcessor.INSTANCE, grass));
        // Podzol one block east turns the placed grass into podzol, blending with its neighbour.
        level.setBlock(pos.east(), Blocks.PODZOL.defaultBlockState(), 3);
        assertSame(Blocks.PODZOL, process(SmartGrassProcessor.INSTANCE, grass).state().getBlock());
        // Once dirt already fills the target position, the grass is dropped instead.
        level.setBlock(pos, Blocks.DIRT.defaultBlockState(), 3);
        assertNull(process(SmartGrassProcessor.INSTANCE, grass));

        // A throwaway block that has only the waterlogged property, so the fix can be tested
        // without relying on a particular vanilla block.
        Block waterloggable = new Block(BlockBehaviour.Properties.of()) {
            @Override
            protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
                builder.add(BlockStateProperties.WATERLOGGED);
            }
        };
        BlockState wet = waterloggable.defaultBlockState().setValue(BlockStateProperties.WATERLOGGED, true);
        assertFalse(process(WaterloggingFixProcessor.INSTANCE, new StructureBlockInfo(pos, wet, null)).state().getValue(BlockStateProperties.WATERLOGGED));
        StructureBlockInfo stone = new StructureBlockInfo(pos, Blocks.STONE.defaultBlockState(), null);
        // A block without the waterlogged property passes through as the same info.
        assertSame(stone, process(WaterloggingFixProcessor.INSTANCE, stone));
    }

    /**
     * Both positions are zero and the same info is passed as raw and current. The coordinates
     * inside the block info are therefore the ones the podzol and dirt cases write into the level.
     */
    private StructureBlockInfo process(StructureProcessor processor, StructureBlockInfo info) {
        return processor.process(level, BlockPos.ZERO, BlockPos.ZERO, info, info, new StructurePlaceSettings(), null);
    }
}
