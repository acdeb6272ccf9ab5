// Stand-in for Minecraft's net.minecraft.world.effect.MobEffectInstance: an effect given (its
// duration and amplifier are not kept: the mod reads only the effect).
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;

    public MobEffectInstance(MobEffect effect) {
        this.effect = effect;
    }

    /** getEffect. */
    public MobEffect m_19544_() {
        return this.effect;
    }
}
