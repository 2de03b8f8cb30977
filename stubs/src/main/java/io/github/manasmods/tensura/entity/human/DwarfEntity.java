// Stand-in for Tensura's DwarfEntity (not served by any registry): a villager-like dwarf NPC with a saved profession.
package io.github.manasmods.tensura.entity.human;

import io.github.manasmods.tensura.registry.villager.TensuraVillagers;
import javax.annotation.Nullable;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class DwarfEntity extends AgeableMob {
    private VillagerProfession profession = VillagerProfession.NONE;

    public DwarfEntity(EntityType<? extends DwarfEntity> type, Level level) { super(type, level); }

    public VillagerProfession getProfession() { return profession; }
    public void setProfession(VillagerProfession profession) { this.profession = profession; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data) {
        if (profession == VillagerProfession.NONE) {
            profession = TensuraVillagers.DWARF_PROFESSIONS.get(this.getRandom().nextInt(TensuraVillagers.DWARF_PROFESSIONS.size()));
        }
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ResourceLocation id = BuiltInRegistries.VILLAGER_PROFESSION.getKey(profession);
        if (id != null) tag.putString("Profession", id.toString());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("Profession"));
        VillagerProfession stored = id == null ? null : BuiltInRegistries.VILLAGER_PROFESSION.get(id);
        profession = stored == null ? VillagerProfession.NONE : stored;
    }
}
