// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: collects the configs the mod
// registers; the host loads them from the config folder.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private final List<ModConfig> configs = new ArrayList<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    /**
     * Host-only: loads every registered config from the config folder, writing a file with the
     * defaults when it is absent.
     */
    public void loadConfigs() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        for (ModConfig config : configs) {
            config.getSpec().load(configDir.resolve(config.getFileName()));
        }
    }
}
