// Stand-in for Minecraft's net.minecraft.world.item.PotionItem: the item class of drinkable, splash and lingering potions; the mod only tests
// for it with instanceof.
package net.minecraft.world.item;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }
}
