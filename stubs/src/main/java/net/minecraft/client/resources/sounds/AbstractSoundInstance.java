// Stand-in for Minecraft's AbstractSoundInstance (not served by any registry): a sound event with volume and pitch.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation location;
    protected float volume;
    protected float pitch;

    protected AbstractSoundInstance(SoundEvent sound, float volume, float pitch) {
        this.location = sound.getLocation();
        this.volume = volume;
        this.pitch = pitch;
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

}
