/*
 * Adds this mod's config switches on top of the reflection bridge and turns its answers into a
 * status, an optional snapshot and a readable line. status() checks both config flags first, then
 * the mod list, then the API's own availability, so with the integration switched off no API call
 * is made. The match, snapshot and statusLine helpers go through status() and obey the config, but
 * isBRRLoaded asks the mod list directly and ignores it.
 */
package cytetia.integration.brr;

import cytetia.config.CyteTiaConfig;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class BRRCompat {
    private BRRCompat() {}

    public static BRRStatus status() {
        // Both flags must be on; either one off gives DISABLED before the mod list is consulted.
        if (!CyteTiaConfig.BRR_INTEGRATION_ENABLED.get() || !CyteTiaConfig.BRR_DETECT_BRR.get()) {
            return BRRStatus.DISABLED;
        }
        if (!BRRBridge.isLoaded()) {
            return BRRStatus.NOT_FOUND;
        }
        return BRRBridge.isApiAvailable() ? BRRStatus.CONNECTED : BRRStatus.API_MISSING;
    }

    public static boolean isBRRLoaded() {
        return BRRBridge.isLoaded();
    }

    public static boolean isBRRApiAvailable() {
        return status() == BRRStatus.CONNECTED;
    }

    public static boolean isBRRMatchRunning(MinecraftServer server) {
        return isBRRApiAvailable() && BRRBridge.isMatchRunning(server);
    }

    public static Optional<BRRZoneSnapshot> getZoneSnapshot(MinecraftServer server) {
        if (!isBRRApiAvailable()) {
            return Optional.empty();
        }
        // BRRBridge.getZoneSnapshot always returns a record, an unavailable one on failure, so
        // Optional.of does not throw here.
        return Optional.of(BRRBridge.getZoneSnapshot(server));
    }

    public static String statusLine(MinecraftServer server) {
        BRRStatus status = status();
        if (status != BRRStatus.CONNECTED) {
            // The CONNECTED arm cannot be reached in this branch, but a switch expression must
            // cover every constant.
            return switch (status) {
                case DISABLED -> "Disabled";
                case NOT_FOUND -> "Not found";
                case API_MISSING -> "API missing";
                case CONNECTED -> "Connected";
            };
        }
        BRRZoneSnapshot snapshot = BRRBridge.getZoneSnapshot(server);
        // Math.round turns a radius of 42.6 into 43, giving for example "Connected, match #7, zone
        // active, radius 43".
        String zone = snapshot.zoneActive()
                ? "zone active, radius " + Math.round(snapshot.currentRadius())
                : "zone inactive";
        String match = snapshot.matchRunning() ? "#" + snapshot.matchId() : "not running";
        return "Connected, match " + match + ", " + zone;
    }

    public static ResourceKey<Level> dimensionKey(String dimension) {
        // Takes a namespaced id such as minecraft:overworld; an id the ResourceLocation
        // constructor rejects throws instead of producing a key.
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(dimension));
    }
}
