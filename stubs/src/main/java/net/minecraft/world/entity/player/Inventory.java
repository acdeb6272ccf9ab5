// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 main slots
// (0-8 the hotbar), 4 armour slots and the off-hand slot, seen as one 41-slot container.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

public class Inventory extends SimpleContainer {
    private static final int HOTBAR_SIZE = 9;

    /** items: the main slots, 0-8 the hotbar. */
    public final List<ItemStack> f_35974_ = items.subList(0, 36);
    /** offhand (slots 36-39, between the main slots and this one, are the armour) */
    public final List<ItemStack> f_35976_ = items.subList(40, 41);
    /** selected: the hotbar slot in the main hand. */
    public int f_35977_;

    public Inventory() {
        super(41);
    }

    /** getSelected(): the main-hand stack. */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < HOTBAR_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }
}
