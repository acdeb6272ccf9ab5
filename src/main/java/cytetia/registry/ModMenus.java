/*
 * Holds the single menu type for crate opening, created lazily by the deferred register once
 * register has been given the mod event bus.
 */
package cytetia.registry;

import cytetia.opening.CrateOpeningMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the crate opening menu type under "cytetia".
 */
public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "cytetia");

    public static final RegistryObject<MenuType<CrateOpeningMenu>> CRATE_OPENING =
            MENUS.register("crate_opening", ModMenus::createCrateOpeningMenuType);

    private ModMenus() {
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }

    private static MenuType<CrateOpeningMenu> createCrateOpeningMenuType() {
        // IForgeMenuType.create wraps a factory that also receives a network buffer, so the client
        // side builds the menu through CrateOpeningMenu.client from data sent when the menu is
        // opened.
        return IForgeMenuType.create(CrateOpeningMenu::client);
    }
}
