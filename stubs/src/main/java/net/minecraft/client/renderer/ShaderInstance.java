// Stand-in for Minecraft's ShaderInstance (not served by any registry): a named shader program with no GL behind it.
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
