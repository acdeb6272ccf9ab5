// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig: here only the kind of config a mod
// registers (ModLoadingContext keeps the registered files).
package net.minecraftforge.fml.config;

public class ModConfig {
    public enum Type {
        /**
         * Forge also has the CLIENT and SERVER types; this stub has only COMMON.
         */
        COMMON
    }
}
