// Stand-in for Minecraft's SoundType (not served by any registry): a block's sound set (volume and pitch; sounds are inert).
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F);

    public final float volume;
    public final float pitch;

    public SoundType(float volume, float pitch) { this.volume = volume; this.pitch = pitch; }

}
