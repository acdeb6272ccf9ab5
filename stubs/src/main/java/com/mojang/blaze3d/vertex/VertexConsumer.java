// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: the chained vertex calls the mod
// makes (position through a matrix, colour, end of vertex).
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    // vertex(matrix, x, y, z)
    VertexConsumer m_252986_(Matrix4f matrix, float x, float y, float z);

    // color(r, g, b, a)
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);

    // endVertex
    void m_5752_();
}
