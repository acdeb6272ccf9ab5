// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: the shader suppliers the mod
// names.
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance();

    // getPositionColorShader
    public static ShaderInstance m_172811_() {
        // Fixed handle, never reloaded.
        return POSITION_COLOR;
    }
}
