// Stand-in for Brigadier's Message (not served by any registry): a text that can be shown to the user.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
