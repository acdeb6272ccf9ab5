/*
 * Draws an item icon or returns a stack for a tooltip, substituting a new Items.f_42127_ stack
 * when the given stack is null or m_41619_ reports true; if drawing the stack throws, the
 * substitute is drawn instead.
 */
package cytetia.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class ItemStackIconRenderer {
    private ItemStackIconRenderer() {
    }

    public static void render(GuiGraphics graphics, ItemStack stack, int x, int y) {
        try {
            graphics.m_280480_(stack == null || stack.m_41619_() ? new ItemStack(Items.f_42127_) : stack, x, y);
        } catch (Exception ignored) {
            graphics.m_280480_(new ItemStack(Items.f_42127_), x, y);
        }
    }

    public static ItemStack tooltipStack(ItemStack stack) {
        return stack == null || stack.m_41619_() ? new ItemStack(Items.f_42127_) : stack;
    }
}
