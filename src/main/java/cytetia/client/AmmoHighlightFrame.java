/*
 * Supplies a fixed list of coloured rectangles, given as offsets from a slot's top-left corner,
 * that together draw a broken red frame with a lighter inner line along its top and left sides.
 */
package cytetia.client;

import java.util.List;

public final class AmmoHighlightFrame {
    public static final int RED = 0xFFFF2438;
    public static final int EDGE = 0xFFFF8190;
    private static final List<Strip> STRIPS = List.of(
            new Strip(-2, -2, 18, 0, RED),
            new Strip(-2, 0, 0, 18, RED),
            new Strip(16, 0, 18, 10, RED),
            new Strip(0, 16, 8, 18, RED),
            new Strip(-1, -1, 17, 0, EDGE),
            new Strip(-1, 0, 0, 17, EDGE));

    private AmmoHighlightFrame() {}

    public static List<Strip> strips() { return STRIPS; }

    public record Strip(int left, int top, int right, int bottom, int color) {}
}
