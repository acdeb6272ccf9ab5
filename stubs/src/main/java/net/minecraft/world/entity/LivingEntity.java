// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity: an entity holding items in
// its hands.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    protected LivingEntity(Level level) {
        super(level);
    }

    /** getItemInHand(hand) */
    public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? m_21205_() : m_21206_();
    }

    /** getMainHandItem() */
    public abstract ItemStack m_21205_();

    /** getOffhandItem() */
    public abstract ItemStack m_21206_();
}
