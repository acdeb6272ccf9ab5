// Stand-in for Minecraft's net.minecraft.world.InteractionResult: the outcome of using an item or
// a block.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    /**
     * Host-only: true when the use was handled, so the host stops passing the click on (to the
     * block, then to the item's use in the air).
     */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
