// Stand-in for Minecraft's net.minecraft.world.item.AxeItem: the item class of an axe; the mod only tests
// for it with instanceof.
package net.minecraft.world.item;

public class AxeItem extends Item {
    /**
     * Takes no tier, damage or speed, unlike vanilla.
     */
    public AxeItem(Item.Properties properties) {
        super(properties);
    }
}
