// Stand-in for the TaCZ mod's com.tacz.guns.api.TimelessAPI: the gun index lookup other mods call
// (CyteTia through reflection). It answers from the small gun pack below, and only while TaCZ is
// installed (ModList), as the real class exists only then.
package com.tacz.guns.api;

import com.tacz.guns.resource.index.CommonGunIndex;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.ModList;

public final class TimelessAPI {
    /** The bundled gun pack: gun id to the id of the ammo it fires. */
    private static final Map<String, String> GUN_AMMO = Map.of(
            "tacz:ak47", "tacz:762x39",
            "tacz:m4a1", "tacz:556x45",
            "tacz:glock_17", "tacz:9mm",
            "tacz:hk_mp7", "tacz:46x30",
            "tacz:deagle", "tacz:50ae",
            "tacz:m870", "tacz:12g");

    private TimelessAPI() {
    }

    public static Optional<CommonGunIndex> getCommonGunIndex(ResourceLocation gunId) {
        if (!ModList.get().isLoaded("tacz")) {
            return Optional.empty();
        }
        String ammo = GUN_AMMO.get(gunId.toString());
        return ammo == null ? Optional.empty() : Optional.of(new CommonGunIndex(new ResourceLocation(ammo)));
    }
}
