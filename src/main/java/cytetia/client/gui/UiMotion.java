/*
 * Static helpers for UI animation: exponential easing toward a target, a sine pulse driven by the
 * wall clock, per-channel ARGB blending, and alpha replacement. Since the pulse reads
 * System.currentTimeMillis, calls with the same period are in phase wherever they are drawn.
 */
package cytetia.client.gui;

public final class UiMotion {
    private UiMotion() {
    }

    public static float approach(float current, float target, float speed, float delta) {
        // The blend is 1 - e^(-speed × delta), which makes the easing independent of frame rate:
        // speed 10 and delta 0.1 cover about 63% of the gap. Negative speed or delta count as 0,
        // giving no movement.
        float blend = 1.0F - (float) Math.exp(-Math.max(0.0F, speed) * Math.max(0.0F, delta));
        return current + (target - current) * blend;
    }

    public static float pulse(long periodMillis, float min, float max) {
        if (periodMillis <= 0L) {
            return max;
        }
        double phase = (System.currentTimeMillis() % periodMillis) / (double) periodMillis;
        // Shifting the phase by -π/2 makes the pulse start at min, peak at max halfway through the
        // period, and return.
        double sine = Math.sin(phase * Math.PI * 2.0 - Math.PI / 2.0);
        double normalized = (sine + 1.0) * 0.5;
        return min + (max - min) * (float) normalized;
    }

    /**
     * Channels are read with unsigned shifts so colors with high alpha do not sign-extend; the
     * amount is clamped to 0..1 and each channel is rounded.
     */
    public static int mixColor(int first, int second, float amount) {
        float clamped = Math.max(0.0F, Math.min(1.0F, amount));
        int a1 = first >>> 24 & 255;
        int r1 = first >>> 16 & 255;
        int g1 = first >>> 8 & 255;
        int b1 = first & 255;
        int a2 = second >>> 24 & 255;
        int r2 = second >>> 16 & 255;
        int g2 = second >>> 8 & 255;
        int b2 = second & 255;
        int a = Math.round(a1 + (a2 - a1) * clamped);
        int r = Math.round(r1 + (r2 - r1) * clamped);
        int g = Math.round(g1 + (g2 - g1) * clamped);
        int b = Math.round(b1 + (b2 - b1) * clamped);
        return a << 24 | r << 16 | g << 8 | b;
    }

    public static int withAlpha(int color, float alpha) {
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255.0F)));
        // Masking with 16777215 keeps the RGB bits; the alpha is rounded and clamped to 0..255.
        return a << 24 | color & 16777215;
    }
}
