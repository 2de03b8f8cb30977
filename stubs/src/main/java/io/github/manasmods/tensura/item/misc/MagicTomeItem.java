// Stand-in for Tensura's MagicTomeItem (not served by any registry): a tome that stores the id of the spell it teaches.
package io.github.manasmods.tensura.item.misc;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.registry.item.TensuraItems;
import javax.annotation.Nullable;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class MagicTomeItem extends Item {
    private static final String MAGIC_TAG = "Magic";

    public MagicTomeItem(Item.Properties properties) { super(properties); }

    public static ItemStack createForMagic(ManasSkill skill) {
        ItemStack stack = new ItemStack(TensuraItems.MAGIC_TOME);
        ResourceLocation id = skill.getRegistryName();
        if (id != null) {
            CompoundTag tag = new CompoundTag();
            tag.putString(MAGIC_TAG, id.toString());
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return stack;
    }

    @Nullable public static ManasSkill getMagic(ItemStack stack) {
        String id = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag().getString(MAGIC_TAG);
        ResourceLocation location = id.isEmpty() ? null : ResourceLocation.tryParse(id);
        return location == null ? null : SkillAPI.getSkillRegistry().get(location);
    }
}
