// Stand-in for Minecraft's HeightProviderType (not served by any registry): the height provider kinds, by id.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public interface HeightProviderType<P extends HeightProvider> {
    HeightProviderType<ConstantHeight> CONSTANT = () -> ConstantHeight.CODEC;
    HeightProviderType<UniformHeight> UNIFORM = () -> UniformHeight.CODEC;
    /**
     * Only two ids here; Minecraft also has trapezoid, biased_to_bottom and others, which fail to
     * decode here.
     */
    Map<ResourceLocation, HeightProviderType<?>> BY_ID = Map.of(
            ResourceLocation.withDefaultNamespace("constant"), CONSTANT,
            ResourceLocation.withDefaultNamespace("uniform"), UNIFORM);
    Codec<HeightProviderType<?>> CODEC = ResourceLocation.CODEC.comapFlatMap(
            id -> BY_ID.containsKey(id) ? DataResult.success(BY_ID.get(id)) : DataResult.error(() -> "Unknown height provider type: " + id),
            type -> BY_ID.entrySet().stream().filter(e -> e.getValue() == type).map(Map.Entry::getKey).findFirst().orElseThrow());

    MapCodec<P> codec();
}
