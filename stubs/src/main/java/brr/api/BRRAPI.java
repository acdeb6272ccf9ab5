// Stand-in for the BRR mod's brr.api.BRRAPI: the plain API other mods call (here through
// reflection); it answers from static state the host or a test sets.
package brr.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

public final class BRRAPI {
    private static boolean available = true;
    private static boolean matchRunning;
    private static int matchId;
    private static boolean zoneEnabled;
    private static boolean zoneActive;
    private static String dimension = "minecraft:overworld";
    private static double centerX;
    private static double centerZ;
    private static double currentRadius;
    private static double targetRadius;

    private BRRAPI() {
    }

    public static boolean isAvailable() {
        return available;
    }

    public static boolean isMatchRunning(MinecraftServer server) {
        return available && matchRunning;
    }

    /** The match and (square) zone state, under the keys BRR's snapshot uses. */
    public static CompoundTag getZoneSnapshot(MinecraftServer server) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("available", available);
        tag.m_128379_("match_running", available && matchRunning);
        tag.m_128405_("match_id", matchId);
        tag.m_128379_("zone_enabled", zoneEnabled);
        tag.m_128379_("zone_active", zoneEnabled && zoneActive);
        tag.m_128359_("dimension", dimension);
        tag.m_128347_("center_x", centerX);
        tag.m_128347_("min_y", -64.0D);
        tag.m_128347_("max_y", 320.0D);
        tag.m_128347_("center_z", centerZ);
        tag.m_128347_("current_radius", currentRadius);
        tag.m_128347_("target_radius", targetRadius);
        tag.m_128347_("current_half_x", currentRadius);
        tag.m_128347_("current_half_z", currentRadius);
        tag.m_128359_("reason", available ? "" : "BRR API disabled");
        return tag;
    }

    // ---- host-only members ----

    /** Host-only: whether the API reports itself available (false gives CyteTia's "API missing"). */
    public static void setAvailable(boolean value) {
        available = value;
    }

    /** Host-only: a BRR match running (with its id) or not. */
    public static void setMatch(boolean running, int id) {
        matchRunning = running;
        matchId = id;
    }

    /** Host-only: the zone: enabled and shrinking (active) or not, its dimension, centre and radii. */
    public static void setZone(boolean enabled, boolean active, String zoneDimension, double x, double z,
                               double radius, double target) {
        zoneEnabled = enabled;
        zoneActive = active;
        dimension = zoneDimension;
        centerX = x;
        centerZ = z;
        currentRadius = radius;
        targetRadius = target;
    }

    /** Host-only: back to available, no match, no zone. */
    public static void reset() {
        available = true;
        setMatch(false, 0);
        setZone(false, false, "minecraft:overworld", 0.0D, 0.0D, 0.0D, 0.0D);
    }
}
