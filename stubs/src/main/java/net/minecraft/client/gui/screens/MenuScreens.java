// Stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens: the screen constructor
// registered for each menu type; the host-only open() builds a menu's screen and shows it.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        // The game registers its own screens, such as the chest screen, before any mod.
        m_96206_(MenuType.GENERIC_9x3, ContainerScreen::new);
        // Other game menu types have no screen here, so registering one succeeds, where the game
        // throws for a duplicate.
        m_96206_(MenuType.GENERIC_9x6, ContainerScreen::new);
    }

    // register
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(
            MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        if (SCREENS.put(type, constructor) != null) {
            throw new IllegalStateException("Duplicate registration for " + type);
        }
    }

    /**
     * Host-only: builds the screen registered for the menu's type around the client menu, makes the
     * menu the local player's open container and shows the screen. Returns false (and shows
     * nothing) when no screen is registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean open(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor constructor = SCREENS.get(type);
        if (constructor == null) {
            System.out.println("[client] no screen registered for menu type " + type);
            return false;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.f_91074_.f_36096_ = menu;
        minecraft.m_91152_(constructor.m_96214_(menu, minecraft.f_91074_.m_150109_(), title));
        return true;
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        // create
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
