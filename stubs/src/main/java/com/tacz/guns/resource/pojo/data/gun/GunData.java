// Stand-in for the TaCZ mod's com.tacz.guns.resource.pojo.data.gun.GunData: a gun's data; here
// only the ammo it fires.
package com.tacz.guns.resource.pojo.data.gun;

import net.minecraft.resources.ResourceLocation;

public class GunData {
    private final ResourceLocation ammoId;

    /** Host-only: gun data naming its ammo. */
    public GunData(ResourceLocation ammoId) {
        this.ammoId = ammoId;
    }

    public ResourceLocation getAmmoId() {
        return ammoId;
    }
}
