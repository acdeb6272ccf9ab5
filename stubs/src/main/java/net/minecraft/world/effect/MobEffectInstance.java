// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect with a
// duration (ticks) and an amplifier.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    /** getEffect. */
    public MobEffect m_19544_() {
        return this.effect;
    }

    @Override
    public String toString() {
        return this.effect + " x " + (this.amplifier + 1) + ", duration: " + this.duration;
    }
}
