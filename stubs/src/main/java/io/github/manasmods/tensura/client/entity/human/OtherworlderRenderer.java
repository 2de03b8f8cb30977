// Stand-in for Tensura's OtherworlderRenderer (not served by any registry): renders otherworlders with their own texture.
package io.github.manasmods.tensura.client.entity.human;

import io.github.manasmods.tensura.entity.human.OtherworlderEntity;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class OtherworlderRenderer<T extends OtherworlderEntity> extends EntityRenderer<T> {
    private final boolean slim;

    public OtherworlderRenderer(EntityRendererProvider.Context context, boolean slim) { super(context); this.slim = slim; }

    @Override public ResourceLocation getTextureLocation(T entity) { return entity.getTextureLocation(); }
}
