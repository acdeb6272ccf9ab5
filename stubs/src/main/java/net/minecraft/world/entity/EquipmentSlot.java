// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot: where an item is worn or held.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD
}
