// Stand-in for Mojang's BufferBuilder (not served by any registry): collects transformed positions, colours and UVs.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private final List<float[]> vertices = new ArrayList<>();
    private boolean building = true;

    public BufferBuilder(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    private float[] current() {
        if (vertices.isEmpty()) throw new IllegalStateException("Not building!");
        return vertices.get(vertices.size() - 1);
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        // Each vertex keeps position, UV and colour slots whatever the format, unlike Minecraft,
        // where attributes not in the vertex format are skipped.
        vertices.add(new float[]{x, y, z, 0, 0, 1, 1, 1, 1});
        return this;
    }

    @Override
    public VertexConsumer setColor(int r, int g, int b, int a) {
        float[] v = current();
        v[5] = r / 255.0F;
        v[6] = g / 255.0F;
        v[7] = b / 255.0F;
        v[8] = a / 255.0F;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        float[] c = current();
        c[3] = u;
        c[4] = v;
        return this;
    }

    public MeshData build() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return vertices.isEmpty() ? null : new MeshData(mode, format, List.copyOf(vertices));
    }

    public MeshData buildOrThrow() {
        MeshData data = build();
        if (data == null) throw new IllegalStateException("BufferBuilder was empty");
        return data;
    }
}
