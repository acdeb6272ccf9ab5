/*
 * Keeps a scroll position that eases smoothly toward its goal. scroll and setFromThumbY set
 * targetOffset, animate moves displayOffset part of the way toward it each call, and rowOffset,
 * position and fraction read displayOffset. Every method that uses maxOffset first clamps both
 * offsets to 0..maxOffset, treating a negative maximum as 0, so a list that shrinks never leaves
 * the position out of range.
 */
package cytetia.client.gui.widgets;

public final class ScrollListWidget {
    private static final double WHEEL_STEP = 1.15;
    private static final double SNAP_EPSILON = 0.002;

    /**
     * Where the list should end up; displayOffset is the eased value actually drawn.
     */
    private double targetOffset;
    private double displayOffset;
    private long lastAnimationNanos = System.nanoTime();

    public void scroll(double delta, int maxOffset) {
        // Each wheel notch moves at least 1.15, more for larger deltas: a delta of 3 moves 3.45. A
        // positive delta moves toward 0.
        double step = Math.max(WHEEL_STEP, Math.abs(delta) * WHEEL_STEP);
        targetOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), targetOffset + (delta > 0 ? -step : step)));
    }

    public void setFromThumbY(double mouseY, int dragOffset, int trackHeight, int thumbHeight, int trackTop, int maxOffset) {
        // With nothing to scroll, or a thumb that fills the track, the position is zeroed instead
        // of dividing by zero or a negative span.
        if (maxOffset <= 0 || trackHeight <= thumbHeight) {
            reset();
            return;
        }
        double clickY = mouseY - trackTop - dragOffset;
        // The thumb's top as a share of its free travel: track 100, thumb 20 and clickY 40 give
        // 0.5, which is offset 5 when maxOffset is 10.
        double p = clickY / (trackHeight - thumbHeight);
        p = Math.max(0.0, Math.min(1.0, p));
        targetOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), p * maxOffset));
    }

    public void animate(int maxOffset, boolean snappyKeyboardScroll) {
        targetOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), targetOffset));
        displayOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), displayOffset));

        double diff = targetOffset - displayOffset;
        // Close enough counts as arrived; the timestamp is refreshed so the next animation does
        // not start with a long elapsed time.
        if (Math.abs(diff) <= SNAP_EPSILON) {
            displayOffset = targetOffset;
            lastAnimationNanos = System.nanoTime();
            return;
        }

        long now = System.nanoTime();
        // Elapsed seconds are capped at 0.08 so a stalled frame cannot jump the list. At 16 ms the
        // factor is about 0.20, or about 0.32 with the snappy rate of 24.
        double elapsed = Math.min(0.08, Math.max(0.0, (now - lastAnimationNanos) / 1_000_000_000.0));
        lastAnimationNanos = now;
        double factor = 1.0 - Math.exp(-(snappyKeyboardScroll ? 24.0 : 14.0) * elapsed);
        displayOffset += diff * factor;
    }

    public void reset() {
        targetOffset = 0.0;
        displayOffset = 0.0;
        lastAnimationNanos = System.nanoTime();
    }

    public int rowOffset(int maxOffset) {
        targetOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), targetOffset));
        displayOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), displayOffset));
        // The whole part of the eased position; fraction returns the rest, e.g. 3.4 gives 3 and
        // about 0.4.
        return (int) Math.floor(displayOffset);
    }

    public double position(int maxOffset) {
        targetOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), targetOffset));
        displayOffset = Math.max(0.0, Math.min(Math.max(0, maxOffset), displayOffset));
        return displayOffset;
    }

    public double fraction(int maxOffset) {
        double position = position(maxOffset);
        return position - Math.floor(position);
    }
}
