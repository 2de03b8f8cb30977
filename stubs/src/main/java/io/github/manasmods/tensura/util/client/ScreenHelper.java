// Stand-in for Tensura's ScreenHelper (not served by any registry): plays the UI click sound.
package io.github.manasmods.tensura.util.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

public class ScreenHelper {
    public static void clicked() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1.0F));
    }
}
