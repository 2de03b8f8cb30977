// Stand-in for Mojang's BufferUploader (not served by any registry): "draws" a mesh by keeping the last one drawn.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    private static MeshData lastDrawn;

    public static void drawWithShader(MeshData mesh) {
        lastDrawn = mesh;
        if (mesh != null) mesh.close();
    }

    public static MeshData lastDrawn() {
        return lastDrawn;
    }
}
