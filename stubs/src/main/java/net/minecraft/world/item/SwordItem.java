// Stand-in for Minecraft's net.minecraft.world.item.SwordItem: the item class of a sword; the mod only tests
// for it with instanceof.
package net.minecraft.world.item;

public class SwordItem extends Item {
    /**
     * Takes no tier, damage or speed, unlike vanilla.
     */
    public SwordItem(Item.Properties properties) {
        super(properties);
    }
}
