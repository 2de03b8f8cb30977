// Stand-in for Minecraft's LanguageManager (not served by any registry): the selected language code.
package net.minecraft.client.resources.language;

public class LanguageManager {
    /**
     * Never changes here, unlike Minecraft's.
     */
    private String selected = "en_us";

    public String getSelected() {
        return selected;
    }
}
