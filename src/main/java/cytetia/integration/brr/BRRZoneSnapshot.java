/*
 * Immutable copy of the brr match and zone state, built from the tag the API returns, or built as
 * a failure placeholder that carries a reason. Each component is read from a snake_case key
 * matching its name, for example currentHalfX from current_half_x. Callers such as the status line
 * check flags like zoneActive and matchRunning before they use the numbers.
 */
package cytetia.integration.brr;

import net.minecraft.nbt.CompoundTag;

public record BRRZoneSnapshot(
        boolean available,
        boolean matchRunning,
        int matchId,
        boolean zoneEnabled,
        boolean zoneActive,
        String dimension,
        double centerX,
        double minY,
        double maxY,
        double centerZ,
        double currentRadius,
        double targetRadius,
        double currentHalfX,
        double currentHalfZ,
        int phase,
        String phaseState,
        String reason
) {
    /**
     * A null tag, which the bridge produces whenever a call fails, becomes an unavailable snapshot
     * with a fixed reason instead of an exception.
     */
    public static BRRZoneSnapshot from(CompoundTag tag) {
        if (tag == null) {
            return unavailable("BRR API did not return a snapshot");
        }
        return new BRRZoneSnapshot(
                tag.m_128471_("available"),
                tag.m_128471_("match_running"),
                tag.m_128451_("match_id"),
                tag.m_128471_("zone_enabled"),
                tag.m_128471_("zone_active"),
                tag.m_128461_("dimension"),
                tag.m_128459_("center_x"),
                tag.m_128459_("min_y"),
                tag.m_128459_("max_y"),
                tag.m_128459_("center_z"),
                tag.m_128459_("current_radius"),
                tag.m_128459_("target_radius"),
                tag.m_128459_("current_half_x"),
                tag.m_128459_("current_half_z"),
                tag.m_128451_("phase"),
                tag.m_128461_("phase_state"),
                tag.m_128461_("reason")
        );
    }

    /**
     * Every flag is false, every number zero and every string empty except reason, so code that
     * reads zoneActive or matchRunning treats the zone and match as off.
     */
    public static BRRZoneSnapshot unavailable(String reason) {
        return new BRRZoneSnapshot(false, false, 0, false, false, "", 0.0D, 0.0D, 0.0D,
                0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0, "", reason);
    }
}
