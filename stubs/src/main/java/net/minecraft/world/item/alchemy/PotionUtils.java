// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionUtils: reads the effects of a
// potion stack from its "Potion" tag (e.g. {Potion:"minecraft:healing"}).
package net.minecraft.world.item.alchemy;

import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;

public final class PotionUtils {
    /**
     * The vanilla potions whose effects are modelled: those giving the effects in MobEffects. Any
     * other potion id reads as having no effects.
     */
    private static final Map<String, List<MobEffectInstance>> POTIONS = Map.of(
            "minecraft:healing", List.of(new MobEffectInstance(MobEffects.f_19601_)),
            "minecraft:strong_healing", List.of(new MobEffectInstance(MobEffects.f_19601_)),
            "minecraft:regeneration", List.of(new MobEffectInstance(MobEffects.f_19605_)),
            "minecraft:long_regeneration", List.of(new MobEffectInstance(MobEffects.f_19605_)),
            "minecraft:strong_regeneration", List.of(new MobEffectInstance(MobEffects.f_19605_))
    );

    private PotionUtils() {
    }

    /** getMobEffects: the effects of the stack's potion; empty without a "Potion" tag. */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_("Potion")) {
            return List.of();
        }
        // CustomPotionEffects in the tag are ignored; vanilla adds them after the potion's own
        // effects.
        String id = tag.m_128461_("Potion");
        return POTIONS.getOrDefault(id.contains(":") ? id : "minecraft:" + id, List.of());
    }
}
