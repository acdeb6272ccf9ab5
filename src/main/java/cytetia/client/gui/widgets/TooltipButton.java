/*
 * A Button with its own drawing, a list of tooltip lines for callers to show, and a hover timer
 * that says when a tooltip delay has passed. The overridden m_87963_ eases hoverProgress toward 1
 * while the pointer is over the button and f_93623_ is set, then blends each base colour toward
 * its hover colour by that progress. An accent colour of 0 means no accent: no bottom strip and no
 * selected state. tooltipReady is meant to be polled every frame, since it only notices the
 * pointer leaving when it is called.
 */
package cytetia.client.gui.widgets;

import cytetia.client.gui.UiMotion;
import cytetia.client.gui.UiTextFit;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class TooltipButton extends Button {
    private final List<Component> tooltipLines;
    private final int accentColor;
    /**
     * -1 means the pointer is not over the button; otherwise the time the current hover began.
     */
    private long hoverStartedAt = -1L;
    private long lastRenderAt = System.currentTimeMillis();
    private float hoverProgress;

    public TooltipButton(int x, int y, int width, int height, Component text, Button.OnPress onPress, List<Component> tooltipLines) {
        this(x, y, width, height, text, onPress, tooltipLines, 0);
    }

    public TooltipButton(int x, int y, int width, int height, Component text, Button.OnPress onPress, List<Component> tooltipLines, int accentColor) {
        super(x, y, width, height, text, onPress, f_252438_);
        this.tooltipLines = tooltipLines;
        this.accentColor = accentColor;
    }

    public List<Component> tooltipLines() {
        return tooltipLines;
    }

    public boolean tooltipReady(int mouseX, int mouseY, int delayMillis) {
        // Leaving the button resets the timer, so each new hover waits the full delay again.
        if (!m_5953_(mouseX, mouseY)) {
            hoverStartedAt = -1L;
            return false;
        }
        if (hoverStartedAt < 0L) {
            hoverStartedAt = System.currentTimeMillis();
        }
        // With a 500 ms delay this turns true once 500 ms have passed since the first hovered
        // call; a delay of 0 is ready at once.
        return System.currentTimeMillis() - hoverStartedAt >= delayMillis;
    }

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = m_5711_();
        int h = m_93694_();
        boolean hovered = m_5953_(mouseX, mouseY);
        // A disabled button with an accent colour set is drawn as the selected state.
        boolean selected = !f_93623_ && accentColor != 0;
        long now = System.currentTimeMillis();
        // Time since the last draw in seconds, capped at 0.08 so a pause does not snap the hover
        // animation.
        float delta = Math.min(0.08f, Math.max(0.0f, (now - lastRenderAt) / 1000.0f));
        lastRenderAt = now;
        hoverProgress = UiMotion.approach(hoverProgress, hovered && f_93623_ ? 1.0f : 0.0f, 14.0f, delta);

        // Selected border uses the accent colour with alpha 0xC8; disabled buttons get a dark flat
        // border.
        int border = selected ? 0xC8000000 | (accentColor & 0x00FFFFFF) : (f_93623_ ? 0xFF555B63 : 0xFF1A1D21);
        // When selected the hover border is the accent colour as given, alpha bits included.
        int hoverBorder = selected ? accentColor : 0xFFD5D9DE;
        int fillTop = selected ? 0xFF333941 : (f_93623_ ? 0xFF363B42 : 0xFF1A1D21);
        int hoverFillTop = selected ? 0xFF47515C : (f_93623_ ? 0xFF4A515A : 0xFF1A1D21);
        int fillBottom = selected ? 0xFF242930 : (f_93623_ ? 0xFF262B31 : 0xFF141619);
        int hoverFillBottom = selected ? 0xFF303842 : (f_93623_ ? 0xFF343B43 : 0xFF141619);
        int color = UiMotion.mixColor(border, hoverBorder, hoverProgress);
        int fillTopColor = UiMotion.mixColor(fillTop, hoverFillTop, hoverProgress);
        int fillBottomColor = UiMotion.mixColor(fillBottom, hoverFillBottom, hoverProgress);
        int textColor = selected ? 0xFFFFFFFF : (f_93623_ ? UiMotion.mixColor(0xFFE0E3E6, 0xFFFFFFFF, hoverProgress) : 0xFF7D838B);
        // A thin highlight line whose colour and alpha both rise with hover.
        int titleBar = UiMotion.mixColor(0x225B6570, 0x66FFFFFF, hoverProgress);

        // Layers are drawn from the outside in, each inset by one pixel, and the fill splits at
        // max(3, h/2): height 20 splits at y+10.
        g.m_280509_(x, y, x + w, y + h, 0xFF07090B);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, color);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + Math.max(3, h / 2), fillTopColor);
        g.m_280509_(x + 2, y + Math.max(3, h / 2), x + w - 2, y + h - 2, fillBottomColor);
        g.m_280509_(x + 3, y + 3, x + w - 3, y + 4, titleBar);
        // Accent strip along the bottom edge; pulses while selected, brightens with hover otherwise.
        if (accentColor != 0) {
            // A selected button pulses between 0.78 and 1.0 alpha with the 1100 ms argument;
            // otherwise alpha runs from 0.62 up to 0.88 at full hover.
            int markerColor = f_93623_ || selected ? UiMotion.withAlpha(
                    accentColor,
                    selected ? UiMotion.pulse(1100L, 0.78f, 1.0f) : 0.62f + hoverProgress * 0.26f
            ) : (selected ? 0xFF000000 | accentColor & 0x00FFFFFF : 0x88000000 | accentColor & 0x00FFFFFF);
            g.m_280509_(x + 3, y + h - 4, x + w - 3, y + h - 2, markerColor);
        }

        // Vertical position of the label, e.g. y+6 for a height of 20.
        int textY = y + (h - 8) / 2;
        Font font = Minecraft.m_91087_().f_91062_;
        // The label is shortened with an ellipsis to fit the width less 8 pixels of padding, never
        // below 0.
        String shown = UiTextFit.ellipsize(m_6035_().getString(), Math.max(0, w - 8), font::m_92895_);
        // A translucent copy one pixel down and right is drawn first so the label over it has a
        // shadow.
        g.m_280137_(font, shown, x + w / 2 + 1, textY + 1, 0x99000000);
        g.m_280137_(font, shown, x + w / 2, textY, textColor);
    }
}
