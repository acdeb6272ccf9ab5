// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexFormat: a vertex layout (nothing is
// uploaded) and the primitive modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        QUADS
    }
}
