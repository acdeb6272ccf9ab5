// Stand-in for Minecraft's net.minecraft.world.InteractionResultHolder: the InteractionResult of
// Item.use (the value it concerns, the held stack, is not kept: nothing reads it here).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;

    public InteractionResultHolder(InteractionResult result) {
        this.result = result;
    }

    /**
     * sidedSuccess: SUCCESS on the client (the hand swings), CONSUME on the server.
     */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean isClientSide) {
        return new InteractionResultHolder<>(isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME);
    }

    /** Host-only. */
    public InteractionResult getResult() {
        return this.result;
    }
}
