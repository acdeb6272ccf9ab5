// Stand-in for Minecraft's net.minecraft.world.inventory.AbstractContainerMenu: a menu of slots and
// data slots over containers; the server menu copies its slots and data slots to the linked
// client menu on broadcastChanges.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    /** slots */
    public final List<Slot> f_38839_ = new ArrayList<>();
    /** containerId */
    public final int f_38840_;
    private final MenuType<?> menuType;
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.f_41583_;
    private AbstractContainerMenu clientMenu;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** Host-only: the menu type, whose factory builds the client menu. */
    public MenuType<?> getType() {
        return menuType;
    }

    /** Host-only: links the client copy of this server menu; broadcastChanges fills it. */
    public void setClientMenu(AbstractContainerMenu clientMenu) {
        this.clientMenu = clientMenu;
    }

    /** addSlot */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    /** addDataSlot */
    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    /** quickMoveStack: shift-click; returns what moved, or an empty stack. */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid */
    public abstract boolean m_6875_(Player player);

    /** canDragTo */
    public boolean m_5622_(Slot slot) {
        return true;
    }

    /** canTakeItemForPickAll */
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return true;
    }

    /**
     * broadcastChanges: copies every slot (except slots over the very container the client menu
     * already shows, such as the shared player inventory) and every data slot to the client menu.
     */
    public void m_38946_() {
        AbstractContainerMenu client = this.clientMenu;
        if (client == null) {
            return;
        }
        for (int i = 0; i < f_38839_.size() && i < client.f_38839_.size(); i++) {
            Slot serverSlot = f_38839_.get(i);
            Slot clientSlot = client.f_38839_.get(i);
            if (serverSlot.container == clientSlot.container && serverSlot.getContainerSlot() == clientSlot.getContainerSlot()) {
                continue;
            }
            ItemStack stack = serverSlot.m_7993_();
            if (!sameStack(stack, clientSlot.m_7993_())) {
                clientSlot.m_5852_(stack.m_41777_());
            }
        }
        for (int i = 0; i < dataSlots.size() && i < client.dataSlots.size(); i++) {
            client.dataSlots.get(i).m_6422_(dataSlots.get(i).m_6501_());
        }
    }

    /**
     * moveItemStackTo: moves the stack into slots [start, end) (backwards when reverse), first
     * topping up matching stacks, then into empty slots; the stack shrinks by what moved.
     */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41741_() > 1) {
            for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
                Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.m_7993_();
                if (!target.m_41619_() && sameItemSameTags(stack, target)) {
                    int room = slot.maxStackSize(target) - target.m_41613_();
                    int amount = Math.min(room, stack.m_41613_());
                    if (amount > 0) {
                        target.m_41764_(target.m_41613_() + amount);
                        stack.m_41774_(amount);
                        slot.m_6654_();
                        moved = true;
                    }
                }
            }
        }
        // Minecraft stops after the first empty slot it fills; this loop fills empty slots until
        // the stack runs out.
        for (int k = 0; k < end - start && !stack.m_41619_(); k++) {
            Slot slot = f_38839_.get(reverse ? end - 1 - k : start + k);
            if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                int amount = Math.min(stack.m_41613_(), slot.maxStackSize(stack));
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(amount);
                stack.m_41774_(amount);
                slot.m_5852_(placed);
                moved = true;
            }
        }
        return moved;
    }

    /**
     * clicked: PICKUP (button 0 whole stack, 1 half / one item) through the cursor, and QUICK_MOVE;
     * the other click types do nothing here.
     */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Minecraft's -999, a click outside the window, drops the cursor stack; here it does
        // nothing.
        if (slotId < 0 || slotId >= f_38839_.size()) {
            return;
        }
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) {
                return;
            }
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && sameItemSameTags(moved, slot.m_7993_())) {
                moved = m_7648_(player, slotId);
            }
        } else if (type == ClickType.PICKUP) {
            pickup(slot, button, player);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.m_7993_();
        if (inSlot.m_41619_()) {
            if (!carried.m_41619_() && slot.m_5857_(carried)) {
                int amount = Math.min(button == 0 ? carried.m_41613_() : 1, slot.maxStackSize(carried));
                ItemStack placed = carried.m_41777_();
                placed.m_41764_(amount);
                carried.m_41774_(amount);
                slot.m_5852_(placed);
            }
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                // Minecraft also calls the slot's onTake here; this stub does not.
                carried = slot.remove(amount);
                slot.m_6654_();
            } else if (slot.m_5857_(carried)) {
                if (sameItemSameTags(inSlot, carried)) {
                    int room = slot.maxStackSize(inSlot) - inSlot.m_41613_();
                    int amount = Math.min(room, button == 0 ? carried.m_41613_() : 1);
                    if (amount > 0) {
                        inSlot.m_41764_(inSlot.m_41613_() + amount);
                        carried.m_41774_(amount);
                        slot.m_6654_();
                    }
                } else if (carried.m_41613_() <= slot.maxStackSize(carried)) {
                    ItemStack taken = inSlot;
                    slot.m_5852_(carried);
                    carried = taken;
                }
            }
        }
    }

    /** removed: the menu closes; an item left on the cursor goes back into the inventory. */
    public void m_6877_(Player player) {
        if (carried.m_41619_()) {
            return;
        }
        Container inventory = player.m_150109_();
        // Only the first empty main slot is tried, and a full inventory loses the stack; Minecraft
        // tops up matching stacks first and drops the rest.
        for (int i = 0; i < Math.min(36, inventory.m_6643_()); i++) {
            if (inventory.m_8020_(i).m_41619_()) {
                inventory.m_6836_(i, carried);
                inventory.m_6596_();
                break;
            }
        }
        carried = ItemStack.f_41583_;
    }

    private static boolean sameItemSameTags(ItemStack a, ItemStack b) {
        return a.m_41720_() == b.m_41720_() && Objects.equals(a.m_41783_(), b.m_41783_());
    }

    private static boolean sameStack(ItemStack a, ItemStack b) {
        if (a.m_41619_() || b.m_41619_()) {
            return a.m_41619_() && b.m_41619_();
        }
        return sameItemSameTags(a, b) && a.m_41613_() == b.m_41613_();
    }
}
