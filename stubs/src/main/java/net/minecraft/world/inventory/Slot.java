// Stand-in for Minecraft's net.minecraft.world.inventory.Slot: one menu slot showing one index of a
// container at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    /** Host-only: the container this slot shows. */
    public final Container container;
    /** The slot's index in its menu's slot list, set when the menu adds it. */
    public int f_40219_;
    /** Screen x. */
    public final int f_40220_;
    /** Screen y. */
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** mayPlace */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** mayPickup */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** isActive: shown and usable on screen */
    public boolean m_6659_() {
        return true;
    }

    /** getItem */
    public ItemStack m_7993_() {
        return container.m_8020_(slot);
    }

    /** hasItem */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** set */
    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged */
    public void m_6654_() {
        container.m_6596_();
    }

    /** Host-only: the index in the container. */
    public int getContainerSlot() {
        return slot;
    }

    ItemStack remove(int amount) {
        return container.m_7407_(slot, amount);
    }

    int maxStackSize(ItemStack stack) {
        // A fixed 64, where vanilla caps by the container's own stack limit, so any smaller
        // container limit is lost here.
        return Math.min(64, stack.m_41741_());
    }
}
