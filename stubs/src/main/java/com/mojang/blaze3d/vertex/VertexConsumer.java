// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexConsumer: the chained vertex calls the mod
// makes after the position (colour, end of vertex).
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    // color(r, g, b, a)
    VertexConsumer m_85950_(float red, float green, float blue, float alpha);

    // endVertex
    void m_5752_();
}
