// Stand-in for Minecraft's ParticleOptions (not served by any registry): a particle to spawn, with its type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
