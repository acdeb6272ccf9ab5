// Stand-in for Minecraft's net.minecraft.world.inventory.MenuType: the kind of a menu, whose
// factory builds the client menu from the extra data the server sent.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

/**
 * Only the two chest types exist here; vanilla has many more, such as GENERIC_9x1.
 */
public class MenuType<T extends AbstractContainerMenu> {
    /** Host-only: the three-row chest and barrel menu. */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inventory, buf) -> ChestMenu.clientThreeRows(id, inventory));
    /** Host-only: the double chest menu. */
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>((id, inventory, buf) -> ChestMenu.clientSixRows(id, inventory));

    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        return factory.create(containerId, inventory, extraData);
    }
}
