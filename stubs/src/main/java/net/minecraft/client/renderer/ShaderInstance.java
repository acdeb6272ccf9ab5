// Stand-in for Minecraft's net.minecraft.client.renderer.ShaderInstance: a shader handle; nothing
// is compiled.
package net.minecraft.client.renderer;

/**
 * Holds no program or uniforms.
 */
public class ShaderInstance {
}
