// Stand-in for Tensura's MainScreen (not served by any registry): Tensura's main player status screen.
package io.github.manasmods.tensura.client.screen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class MainScreen extends Screen {
    public MainScreen() { super(Component.translatable("tensura.main_menu")); }
}
