// Stand-in for Minecraft's net.minecraft.world.item.BowItem: the item class of the bow; the mod only tests
// for it with instanceof.
package net.minecraft.world.item;

public class BowItem extends Item {
    public BowItem(Item.Properties properties) {
        super(properties);
    }
}
