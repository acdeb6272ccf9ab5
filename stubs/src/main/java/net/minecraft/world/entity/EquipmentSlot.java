// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot: where armour is worn.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    FEET,
    LEGS,
    CHEST,
    HEAD
}
