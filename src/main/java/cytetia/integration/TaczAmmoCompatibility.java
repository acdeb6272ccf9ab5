package cytetia.integration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Tells whether a TACZ ammo stack fits one of the guns a player carries: the same ammo id, or the
 * same ammo group as TaczIntegrationService resolves them.
 */
public final class TaczAmmoCompatibility {
    /**
     * The group every unrecognised gun and ammo falls into; sharing it says nothing about fit.
     */
    private static final String UNKNOWN_GROUP = "tacz_ammo_other";

    private TaczAmmoCompatibility() {
    }

    /**
     * Collects, in slot order, every stack that TaczIntegrationService counts as a TACZ weapon.
     */
    public static List<ItemStack> inventoryGuns(Inventory inventory) {
        List<ItemStack> guns = new ArrayList<>();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_() && TaczIntegrationService.isTaczWeapon(itemId(stack), nbt(stack))) {
                guns.add(stack);
            }
        }
        return guns;
    }

    public static boolean matchesAny(ItemStack stack, List<ItemStack> guns) {
        // A null or empty stack, or no guns to check, never matches.
        if (stack == null || stack.m_41619_() || guns.isEmpty()) {
            return false;
        }
        String ammoItem = itemId(stack);
        String ammoNbt = nbt(stack);
        if (!TaczIntegrationService.isTaczAmmo(ammoItem, ammoNbt)) {
            return false;
        }
        String ammoId = TaczIntegrationService.ammoId(ammoItem, ammoNbt);
        String ammoGroup = TaczIntegrationService.resolveAmmoGroupForAmmo(ammoItem, ammoNbt);
        for (ItemStack gun : guns) {
            String gunItem = itemId(gun);
            String gunNbt = nbt(gun);
            // The resolution carries the gun's ammo as item plus NBT, from the manual mapping,
            // the gun's own NBT, the TACZ API or the fallback table.
            TaczIntegrationService.AmmoResolution resolution = TaczIntegrationService.resolveAmmo(gunItem, gunNbt, Set.of(), Set.of());
            String gunAmmoId = TaczIntegrationService.ammoId(resolution.ammoItem(), resolution.ammoNbt());
            // A blank resolved group falls back to the group suggested from the gun's own item and
            // NBT.
            String gunGroup = resolution.ammoGroup().isBlank() ? TaczIntegrationService.suggestedAmmoGroup(gunItem, gunNbt) : resolution.ammoGroup();
            // Ids compare case-insensitively; a blank ammo id never matches, not even a blank gun
            // id.
            if (!ammoId.isBlank() && ammoId.equalsIgnoreCase(gunAmmoId)) {
                return true;
            }
            // Two items that both land in the unknown group do not count as a fit.
            if (!UNKNOWN_GROUP.equals(ammoGroup) && ammoGroup.equals(gunGroup)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesInventory(ItemStack stack, Inventory inventory) {
        return matchesAny(stack, inventoryGuns(inventory));
    }

    private static String itemId(ItemStack stack) {
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item without a registry key gives an empty id.
        return key == null ? "" : key.toString();
    }

    private static String nbt(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_() != null ? stack.m_41783_().toString() : "";
    }
}
