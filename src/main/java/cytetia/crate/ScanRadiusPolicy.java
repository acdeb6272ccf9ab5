/*
 * Keeps a radius between 1 and the configured maximum, which is capped at 5000, e.g. (8000, 6000)
 * gives 5000.
 */
package cytetia.crate;

public final class ScanRadiusPolicy {
    public static final int HARD_MAX_RADIUS = 5000;

    private ScanRadiusPolicy() {}

    public static int clamp(int requested, int configuredMax) {
        int safeMax = Math.max(1, Math.min(configuredMax, HARD_MAX_RADIUS));
        return Math.max(1, Math.min(requested, safeMax));
    }
}
