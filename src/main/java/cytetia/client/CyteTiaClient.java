/*
 * Client-only wiring. On the mod bus, client setup binds the crate-opening menu type to its
 * screen. On the game bus, every level render stage event is handed to the crate overlay.
 */
package cytetia.client;

import cytetia.client.gui.CrateOpeningScreen;
import cytetia.opening.CrateOpeningMenu;
import cytetia.registry.ModMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(value = Dist.CLIENT)
public final class CyteTiaClient {
    private CyteTiaClient() {}

    @Mod.EventBusSubscriber(modid = "cytetia", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class ModEvents {
        private ModEvents() {}

        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs the binding on the main thread after parallel setup. The factory
            // builds a new CrateOpeningScreen for each menu that is opened.
            event.enqueueWork(() -> MenuScreens.<CrateOpeningMenu, CrateOpeningScreen>m_96206_(
                    ModMenus.CRATE_OPENING.get(),
                    (menu, inventory, title) -> new CrateOpeningScreen(menu, inventory, title)));
        }
    }

    /**
     * Every stage is forwarded, and ClientCrateOverlay.render ignores all stages except
     * AFTER_TRANSLUCENT_BLOCKS.
     */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        ClientCrateOverlay.render(event);
    }
}
