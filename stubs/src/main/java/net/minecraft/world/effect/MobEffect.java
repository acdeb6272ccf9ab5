// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: a kind of status effect. The
// constants in MobEffects are compared by identity.
package net.minecraft.world.effect;

public class MobEffect {
}
