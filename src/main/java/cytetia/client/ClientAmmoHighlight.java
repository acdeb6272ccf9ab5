/*
 * On the client, outlines slots in an open chest or unlocked crate-opening menu whose item
 * matches, as ammo, any gun in the player's inventory, and adds a red tooltip line to such items.
 * Both handlers use slotLimit to work only on the container's own leading slots, leaving out the
 * player inventory slots that follow them in the menu's slot list. Gun lookup and ammo matching
 * are left to TaczAmmoCompatibility.
 */
package cytetia.client;

import cytetia.integration.TaczAmmoCompatibility;
import cytetia.opening.CrateOpeningMenu;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cytetia", value = Dist.CLIENT)
public final class ClientAmmoHighlight {
    private ClientAmmoHighlight() {}

    /**
     * Returns how many leading menu slots belong to the container, and 0 to skip the menu. For a
     * chest it is m_39265_() times nine, so a value of 3 covers slots 0 to 26. A locked crate
     * returns 0, so nothing is marked until it is unlocked.
     */
    private static int slotLimit(AbstractContainerMenu menu) {
        if (menu instanceof CrateOpeningMenu crateMenu) {
            return crateMenu.isUnlocked() ? crateMenu.containerSlotCount() : 0;
        }
        if (menu instanceof ChestMenu chestMenu) {
            return chestMenu.m_39265_() * 9;
        }
        return 0;
    }

    @SubscribeEvent
    public static void render(ContainerScreenEvent.Render.Foreground foreground) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        AbstractContainerMenu menu = foreground.getContainerScreen().m_6262_();
        int limit = slotLimit(menu);
        if (limit == 0) {
            return;
        }
        // The guns are collected once per frame, before the slot loop, and the loop is skipped
        // when there are none.
        List<ItemStack> guns = TaczAmmoCompatibility.inventoryGuns(player.m_150109_());
        if (guns.isEmpty()) {
            return;
        }
        GuiGraphics guiGraphics = foreground.getGuiGraphics();
        // Math.min keeps the loop inside the slot list even if the limit is larger than the list.
        for (int index = 0; index < Math.min(limit, menu.f_38839_.size()); index++) {
            Slot slot = menu.f_38839_.get(index);
            if (slot.m_6659_() && TaczAmmoCompatibility.matchesAny(slot.m_7993_(), guns)) {
                for (AmmoHighlightFrame.Strip strip : AmmoHighlightFrame.strips()) {
                    // Each strip's offsets are added to the slot's position, so the frame sits
                    // around the slot. Negative offsets reach two pixels outside it.
                    guiGraphics.m_280509_(
                            slot.f_40220_ + strip.left(),
                            slot.f_40221_ + strip.top(),
                            slot.f_40220_ + strip.right(),
                            slot.f_40221_ + strip.bottom(),
                            strip.color());
                }
            }
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !(minecraft.f_91080_ instanceof AbstractContainerScreen<?> screen)) {
            return;
        }
        Slot slot = screen.getSlotUnderMouse();
        // The slot's index must fall below the container limit. The reference check on the stack
        // makes sure the tooltip being built is for the hovered slot's own item, and not for a
        // copy shown somewhere else.
        if (slot == null || !slot.m_6659_() || slot.f_40219_ < 0 || slot.f_40219_ >= slotLimit(screen.m_6262_())
                || slot.m_7993_() != event.getItemStack()) {
            return;
        }
        if (TaczAmmoCompatibility.matchesInventory(event.getItemStack(), minecraft.f_91074_.m_150109_())) {
            event.getToolTip().add(Component.m_237115_("tooltip.cytetia.compatible_ammo").m_130940_(ChatFormatting.RED));
        }
    }
}
