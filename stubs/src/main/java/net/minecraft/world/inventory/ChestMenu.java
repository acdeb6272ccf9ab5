// Stand-in for Minecraft's net.minecraft.world.inventory.ChestMenu: a container of rows of nine
// slots above the player's inventory (chests, barrels, double chests).
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Puts rows of nine container slots above the player's main rows and hotbar; shift-click sends
 * container stacks to the player's slots, hotbar end first, and player stacks into the container.
 */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(MenuType<?> menuType, int containerId, Inventory inventory, Container container, int rows) {
        super(menuType, containerId);
        this.container = container;
        this.rows = rows;
        // Unlike Minecraft, this stub neither checks the container has rows * 9 slots nor calls
        // its startOpen.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        int playerY = 31 + rows * 18;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                m_38897_(new Slot(inventory, column + row * 9 + 9, 8 + column * 18, playerY + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            m_38897_(new Slot(inventory, column, 8 + column * 18, playerY + 58));
        }
    }

    /** threeRows: a three-row menu over the container (chest, barrel). */
    public static ChestMenu m_39237_(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x3, containerId, inventory, container, 3);
    }

    /** sixRows: a six-row menu over the container (double chest). */
    public static ChestMenu m_39246_(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x6, containerId, inventory, container, 6);
    }

    // The client menus, over an empty container the server's broadcastChanges fills.
    static ChestMenu clientThreeRows(int containerId, Inventory inventory) {
        return m_39237_(containerId, inventory, new SimpleContainer(27));
    }

    static ChestMenu clientSixRows(int containerId, Inventory inventory) {
        return m_39246_(containerId, inventory, new SimpleContainer(54));
    }

    /** getRowCount */
    public int m_39265_() {
        return rows;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int containerSlots = rows * 9;
        boolean moved = index < containerSlots
                ? m_38903_(stack, containerSlots, f_38839_.size(), true)
                : m_38903_(stack, 0, containerSlots, false);
        if (!moved) {
            return ItemStack.f_41583_;
        }
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return copy;
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }
}
