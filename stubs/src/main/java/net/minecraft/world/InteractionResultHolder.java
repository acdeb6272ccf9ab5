// Stand-in for Minecraft's net.minecraft.world.InteractionResultHolder: an InteractionResult
// together with the value it concerns (the held stack for Item.use).
package net.minecraft.world;

public class InteractionResultHolder<T> {
    private final InteractionResult result;
    private final T object;

    public InteractionResultHolder(InteractionResult result, T object) {
        this.result = result;
        this.object = object;
    }

    /**
     * sidedSuccess: SUCCESS on the client (the hand swings), CONSUME on the server.
     */
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean isClientSide) {
        return new InteractionResultHolder<>(isClientSide ? InteractionResult.SUCCESS : InteractionResult.CONSUME, object);
    }

    /** Host-only. */
    public InteractionResult getResult() {
        return this.result;
    }

    /** Host-only. */
    public T getObject() {
        return this.object;
    }
}
