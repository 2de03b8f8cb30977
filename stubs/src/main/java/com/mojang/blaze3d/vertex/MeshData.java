// Stand-in for Mojang's MeshData (not served by any registry): a built batch of vertices ready to draw.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class MeshData implements AutoCloseable {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices;

    MeshData(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = vertices;
    }

    public VertexFormat.Mode mode() {
        return mode;
    }

    public VertexFormat format() {
        return format;
    }

    public List<float[]> vertices() {
        return vertices;
    }

    /**
     * Frees nothing here; Mojang's releases native buffers.
     */
    @Override
    public void close() {
    }
}
