/*
 * Defines a fixed 432x304 canvas and fits it to the screen. The scale keeps a 448x320 area (the
 * canvas plus 8 px on each side) on screen, is never above 1, and centers the canvas in canvas
 * units; View converts screen coordinates to canvas coordinates and back.
 */
package cytetia.client.gui;

public final class WorkbenchLayout {
    public static final int WIDTH = 432;
    public static final int HEIGHT = 304;
    public static final int CLASS_TITLE_Y = 130;
    public static final int CLASS_FRAME_Y = 146;
    public static final int CLASS_FRAME_HEIGHT = 48;

    private WorkbenchLayout() {
    }

    public static View fit(int screenWidth, int screenHeight) {
        int safeWidth = Math.max(1, screenWidth);
        int safeHeight = Math.max(1, screenHeight);
        // On a 400x300 screen the scale is min(0.893, 0.9375) = 0.893, so the canvas view is
        // 448x336 and left and top come out as 8 and 16.
        double scale = Math.min(1.0D, Math.min(safeWidth / 448.0D, safeHeight / 320.0D));
        int left = (int) (((safeWidth / scale) - WIDTH) / 2.0D);
        int top = (int) (((safeHeight / scale) - HEIGHT) / 2.0D);
        return new View(scale, left, top);
    }

    public record View(double scale, int left, int top) {
        public double canvas(double screen) {
            return screen / scale;
        }

        /**
         * The floor and ceil variants let a caller choose the rounding direction when mapping a
         * canvas coordinate back to screen pixels.
         */
        public int screenFloor(double canvas) {
            return (int) Math.floor(canvas * scale);
        }

        public int screenCeil(double canvas) {
            return (int) Math.ceil(canvas * scale);
        }
    }
}
