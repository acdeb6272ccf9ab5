// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: a player's 36 main slots
// (0-8 the hotbar), 4 armour slots and the off-hand slot, seen as one 41-slot container.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    private static final int MAIN_SIZE = 36;
    private static final int HOTBAR_SIZE = 9;

    /** items: the main slots, 0-8 the hotbar. */
    public final List<ItemStack> f_35974_ = emptyList(MAIN_SIZE);
    /** armor */
    public final List<ItemStack> f_35975_ = emptyList(4);
    /** offhand */
    public final List<ItemStack> f_35976_ = emptyList(1);
    /** selected: the hotbar slot in the main hand. */
    public int f_35977_;
    /** player */
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** getSelected(): the main-hand stack. */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < HOTBAR_SIZE ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < m_6643_(); i++) {
            if (!m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        List<ItemStack> list = listFor(slot);
        return list == null ? ItemStack.f_41583_ : list.get(indexIn(slot));
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) {
            m_6836_(slot, ItemStack.f_41583_);
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        List<ItemStack> list = listFor(slot);
        if (list != null) {
            list.set(indexIn(slot), stack);
        }
    }

    @Override
    public void m_6596_() {
    }

    @Override
    public boolean m_6542_(Player player) {
        return f_35978_.m_6084_();
    }

    @Override
    public void m_6211_() {
        for (List<ItemStack> list : List.of(f_35974_, f_35975_, f_35976_)) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, ItemStack.f_41583_);
            }
        }
    }

    private List<ItemStack> listFor(int slot) {
        if (slot < 0) {
            return null;
        }
        if (slot < MAIN_SIZE) {
            return f_35974_;
        }
        if (slot < MAIN_SIZE + f_35975_.size()) {
            return f_35975_;
        }
        return slot < m_6643_() ? f_35976_ : null;
    }

    private int indexIn(int slot) {
        if (slot < MAIN_SIZE) {
            return slot;
        }
        return slot < MAIN_SIZE + f_35975_.size() ? slot - MAIN_SIZE : slot - MAIN_SIZE - f_35975_.size();
    }

    // A fixed-size list of empty stacks.
    private static List<ItemStack> emptyList(int size) {
        ItemStack[] stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.f_41583_);
        return Arrays.asList(stacks);
    }
}
