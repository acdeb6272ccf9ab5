// Stand-in for the TaCZ mod's com.tacz.guns.resource.index.CommonGunIndex: one loaded gun's index,
// holding its gun data.
package com.tacz.guns.resource.index;

import com.tacz.guns.resource.pojo.data.gun.GunData;

import net.minecraft.resources.ResourceLocation;

public class CommonGunIndex {
    private final GunData gunData;

    /** Host-only: the index of a gun that fires the given ammo. */
    public CommonGunIndex(ResourceLocation ammoId) {
        this.gunData = new GunData(ammoId);
    }

    public GunData getGunData() {
        return gunData;
    }
}
