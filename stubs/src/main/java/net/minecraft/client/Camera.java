// Stand-in for Minecraft's net.minecraft.client.Camera: the view position the level render events
// carry.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    private final Vec3 position;

    /** Host-only: a camera at the given world position. */
    public Camera(Vec3 position) {
        this.position = position;
    }

    // getPosition
    public Vec3 m_90583_() {
        return position;
    }
}
