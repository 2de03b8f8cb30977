// Stand-in for Minecraft's SoundInstance (not served by any registry): a sound to be played, by location.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
    ResourceLocation getLocation();

}
