// Stand-in for Minecraft's net.minecraft.world.phys.HitResult: what a look ray hit.
package net.minecraft.world.phys;

public abstract class HitResult {
    /** getType */
    public abstract Type m_6662_();

    /**
     * This stub has no ENTITY type, which the game has.
     */
    public enum Type {
        MISS,
        BLOCK
    }
}
