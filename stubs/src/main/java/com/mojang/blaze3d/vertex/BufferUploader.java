// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader: drawing does nothing; host-only
// counters record what was drawn.
package com.mojang.blaze3d.vertex;

public final class BufferUploader {
    /** Host-only: how many buffers were drawn since start. */
    public static int drawCount;
    /** Host-only: vertex count of the last drawn buffer. */
    public static int lastVertexCount;

    private BufferUploader() {
    }

    // drawWithShader
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        drawCount++;
        lastVertexCount = buffer.vertexCount();
    }
}
