/*
 * Draws a small coloured label with its text, and turns a hex string into an opaque ARGB colour.
 * From the parsed colour it derives a darker fill and a lighter strip, then stacks five draws in
 * order: outer rectangle, darker body, light strip near the top, full-colour strip near the
 * bottom, and the text.
 */
package cytetia.client.gui.widgets;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class ColorBadgeWidget {
    private ColorBadgeWidget() {
    }

    public static void draw(GuiGraphics g, Font font, int x, int y, String text, String hex) {
        int color = parseColor(hex);
        // Width is the text width plus 8 pixels of padding, but never under 38 pixels.
        int w = Math.max(38, font.m_92895_(text) + 8);

        int r = color >>> 16 & 255;
        int green = color >>> 8 & 255;
        int b = color & 255;
        // Each channel is scaled by 0.52 for the body and moved 32% toward 255 for the top strip;
        // for red 51 that gives 27 and 116.
        int fillColor = 0xFF000000
                | Math.round((color >>> 16 & 255) * (1.0f - 0.48f)) << 16
                | Math.round((color >>> 8 & 255) * (1.0f - 0.48f)) << 8
                | Math.round((color & 255) * (1.0f - 0.48f));
        int fillLight = 0xFF000000
                | Math.min(255, Math.round(r + (255 - r) * 0.32f)) << 16
                | Math.min(255, Math.round(green + (255 - green) * 0.32f)) << 8
                | Math.min(255, Math.round(b + (255 - b) * 0.32f));

        g.m_280509_(x, y, x + w, y + 12, 0xFF07090B);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 11, fillColor);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, fillLight);
        g.m_280509_(x + 2, y + 9, x + w - 2, y + 10, color);
        g.m_280056_(font, text, x + 4, y + 2, -1, false);
    }

    public static int parseColor(String value) {
        try {
            String raw = value == null ? "808080" : value.replace("#", "");
            // Parsing ignores any '#' and forces alpha to 0xFF; null becomes grey, and text that
            // does not parse, or overflows an int as eight hex digits can, falls back to
            // 0xFF808080.
            return 0xFF000000 | Integer.parseInt(raw, 16);
        } catch (Exception ignored) {
            return 0xFF808080;
        }
    }
}
