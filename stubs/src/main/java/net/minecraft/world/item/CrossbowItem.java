// Stand-in for Minecraft's net.minecraft.world.item.CrossbowItem: the item class of the crossbow; the mod only tests
// for it with instanceof.
package net.minecraft.world.item;

public class CrossbowItem extends Item {
    public CrossbowItem(Item.Properties properties) {
        super(properties);
    }
}
