// Stand-in for Minecraft's net.minecraft.world.item.ArmorItem: a piece of armour worn in one
// equipment slot.
package net.minecraft.world.item;

import net.minecraft.world.entity.EquipmentSlot;

public class ArmorItem extends Item {
    private final EquipmentSlot slot;

    /**
     * No armour material, so no defence or durability, unlike vanilla.
     */
    public ArmorItem(EquipmentSlot slot, Item.Properties properties) {
        super(properties);
        this.slot = slot;
    }

    /** getEquipmentSlot: HEAD, CHEST, LEGS or FEET. */
    public EquipmentSlot m_40402_() {
        return this.slot;
    }
}
