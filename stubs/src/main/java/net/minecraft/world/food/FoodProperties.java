// Stand-in for Minecraft's net.minecraft.world.food.FoodProperties: only its presence matters here,
// Item.m_41473_ (getFoodProperties) is non-null for food items.
package net.minecraft.world.food;

public class FoodProperties {
}
