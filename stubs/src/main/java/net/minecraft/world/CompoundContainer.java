// Stand-in for Minecraft's net.minecraft.world.CompoundContainer: two containers seen as one (a
// double chest), the first one's slots before the second's.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Two containers act as one, the first's slots first: with two 27-slot halves, slot 30 maps to the
 * second half's slot 3, and size, emptiness, validity, opening and clearing combine both halves.
 */
public class CompoundContainer implements Container {
    private final Container first;
    private final Container second;

    public CompoundContainer(Container first, Container second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public int m_6643_() {
        return first.m_6643_() + second.m_6643_();
    }

    @Override
    public boolean m_7983_() {
        return first.m_7983_() && second.m_7983_();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= first.m_6643_() ? second.m_8020_(slot - first.m_6643_()) : first.m_8020_(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return slot >= first.m_6643_() ? second.m_7407_(slot - first.m_6643_(), amount) : first.m_7407_(slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        return slot >= first.m_6643_() ? second.m_8016_(slot - first.m_6643_()) : first.m_8016_(slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= first.m_6643_()) {
            second.m_6836_(slot - first.m_6643_(), stack);
        } else {
            first.m_6836_(slot, stack);
        }
    }

    @Override
    public int m_6893_() {
        return first.m_6893_();
    }

    @Override
    public void m_6596_() {
        first.m_6596_();
        second.m_6596_();
    }

    @Override
    public boolean m_6542_(Player player) {
        return first.m_6542_(player) && second.m_6542_(player);
    }

    @Override
    public void m_5856_(Player player) {
        first.m_5856_(player);
        second.m_5856_(player);
    }

    @Override
    public void m_5785_(Player player) {
        first.m_5785_(player);
        second.m_5785_(player);
    }

    @Override
    public void m_6211_() {
        first.m_6211_();
        second.m_6211_();
    }
}
