// Stand-in for Forge's net.minecraftforge.fml.ModList: answers which mods are installed from the
// set the host was told about.
package net.minecraftforge.fml;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> installed = ConcurrentHashMap.newKeySet();

    private ModList() {
        // A fixed starting set, unlike Forge, which reports the mods actually loaded.
        installed.addAll(Set.of("minecraft", "forge", "cytetia"));
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return installed.contains(modId);
    }

    /** Host-only: the mod ids installed besides minecraft, forge and cytetia (e.g. "brr"). */
    public static void setInstalled(Collection<String> modIds) {
        INSTANCE.installed.clear();
        INSTANCE.installed.addAll(Set.of("minecraft", "forge", "cytetia"));
        INSTANCE.installed.addAll(modIds);
    }
}
