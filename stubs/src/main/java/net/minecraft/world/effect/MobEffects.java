// Stand-in for Minecraft's net.minecraft.world.effect.MobEffects: the effect constants the mod
// names (the ones it counts as healing).
package net.minecraft.world.effect;

public final class MobEffects {
    /** Instant health. */
    public static final MobEffect f_19601_ = new MobEffect();
    /** Regeneration. */
    public static final MobEffect f_19605_ = new MobEffect();
    /** Health boost. */
    public static final MobEffect f_19616_ = new MobEffect();
    /** Absorption. */
    public static final MobEffect f_19617_ = new MobEffect();

    private MobEffects() {
    }
}
