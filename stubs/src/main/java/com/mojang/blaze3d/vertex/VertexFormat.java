// Stand-in for Mojang's VertexFormat (not served by any registry): a named vertex layout and the draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    private final String name;

    public VertexFormat(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Mode {
        LINES, TRIANGLES, TRIANGLE_STRIP, TRIANGLE_FAN, QUADS
    }
}
