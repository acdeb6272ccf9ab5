// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext: collects the configs the mod
// registers; the host loads them from the config folder.
package net.minecraftforge.fml;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

public final class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    // Each registered spec by its path relative to the config folder, e.g. "cytetia/common.toml".
    private final Map<String, ForgeConfigSpec> configs = new LinkedHashMap<>();

    private ModLoadingContext() {
    }

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        // The type is ignored in this stub; in Forge it decides when and where the config is
        // loaded.
        configs.put(fileName, spec);
    }

    /**
     * Host-only: loads every registered config from the config folder, writing a file with the
     * defaults when it is absent.
     */
    public void loadConfigs() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        configs.forEach((fileName, spec) -> spec.load(configDir.resolve(fileName)));
    }
}
