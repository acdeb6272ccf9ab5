/*
 * Boots the mod. The constructor registers items, menus and creative tabs on the mod event bus,
 * registers the common config, sets up networking, and attaches the crate event handler, command
 * registration and a server-started listener to the Forge bus. Once the server has started, the
 * shared loot profile loader and crate preset manager are reloaded and the BRR integration status
 * is logged. The two static singletons are used across the mod; for example, the API reloads
 * PROFILES again before each match start.
 */
package cytetia;

import cytetia.command.CyteTiaCommand;
import cytetia.config.CyteTiaConfig;
import cytetia.config.LootProfileLoader;
import cytetia.event.CrateEventHandler;
import cytetia.integration.brr.BRRCompat;
import cytetia.network.CyteTiaNetwork;
import cytetia.preset.CratePresetManager;
import cytetia.registry.ModCreativeTabs;
import cytetia.registry.ModItems;
import cytetia.registry.ModMenus;

import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(CyteTiaMod.MODID)
public class CyteTiaMod {
    public static final String MODID = "cytetia";
    public static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared loader whose reload also returns a validation report, which the API uses to decide
     * whether to refuse a match start.
     */
    public static final LootProfileLoader PROFILES = new LootProfileLoader();
    public static final CratePresetManager PRESETS = new CratePresetManager();

    public CyteTiaMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModItems.register(modEventBus);
        ModMenus.register(modEventBus);
        ModCreativeTabs.register(modEventBus);

        // The common config is stored under a cytetia subfolder rather than the default file name.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, CyteTiaConfig.SPEC, "cytetia/common.toml");

        CyteTiaNetwork.register();
        MinecraftForge.EVENT_BUS.register(new CrateEventHandler());
        MinecraftForge.EVENT_BUS.addListener(CyteTiaCommand::register);
        MinecraftForge.EVENT_BUS.addListener(this::onServerStarted);
    }

    /**
     * Runs after the server is fully started, so the reloads and the BRR status check can use the
     * live server.
     */
    private void onServerStarted(ServerStartedEvent event) {
        PROFILES.reload();
        PRESETS.reload();
        LOGGER.info("BRR integration: {}", BRRCompat.statusLine(event.getServer()));
    }
}
