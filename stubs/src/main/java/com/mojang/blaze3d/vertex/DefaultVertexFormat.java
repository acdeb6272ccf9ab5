// Stand-in for Mojang's com.mojang.blaze3d.vertex.DefaultVertexFormat: the vertex layouts the mod
// names.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    // POSITION_COLOR
    public static final VertexFormat f_85815_ = new VertexFormat();

    private DefaultVertexFormat() {
    }
}
