// Stand-in for Minecraft's StructurePlaceSettings (not served by any registry): the processors and liquid handling for placing a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private final List<StructureProcessor> processors = new ArrayList<>();
    private LiquidSettings liquidSettings = LiquidSettings.APPLY_WATERLOGGING;
    private boolean ignoreEntities;

    public StructurePlaceSettings addProcessor(StructureProcessor processor) { processors.add(processor); return this; }

    public StructurePlaceSettings popProcessor(StructureProcessor processor) { processors.remove(processor); return this; }

    public StructurePlaceSettings clearProcessors() { processors.clear(); return this; }

    public List<StructureProcessor> getProcessors() { return processors; }

    public StructurePlaceSettings setLiquidSettings(LiquidSettings liquidSettings) { this.liquidSettings = liquidSettings; return this; }

    public boolean shouldApplyWaterlogging() { return liquidSettings == LiquidSettings.APPLY_WATERLOGGING; }

    public StructurePlaceSettings setIgnoreEntities(boolean ignoreEntities) { this.ignoreEntities = ignoreEntities; return this; }

    public boolean isIgnoreEntities() { return ignoreEntities; }
}
