// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferBuilder: nothing is uploaded; it counts
// the vertices between begin and end so the drawn buffer says how much geometry was made.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public class BufferBuilder implements VertexConsumer {
    private boolean building;
    private int vertices;

    // begin
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        this.vertices = 0;
    }

    // vertex(matrix, x, y, z)
    public VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z) {
        // Position and matrix are ignored here. The game's builder transforms and stores them.
        return this;
    }

    @Override
    public VertexConsumer m_85950_(float red, float green, float blue, float alpha) {
        return this;
    }

    @Override
    public void m_5752_() {
        vertices++;
    }

    // end
    public RenderedBuffer m_231175_() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        building = false;
        return new RenderedBuffer(vertices);
    }

    public record RenderedBuffer(int vertexCount) {
    }
}
