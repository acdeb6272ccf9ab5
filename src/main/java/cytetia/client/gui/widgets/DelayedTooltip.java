package cytetia.client.gui.widgets;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class DelayedTooltip {
    private DelayedTooltip() {
    }

    public static void render(GuiGraphics g, Font font, int mouseX, int mouseY, List<Component> lines) {
        // A null or empty list draws nothing.
        if (lines == null || lines.isEmpty()) {
            return;
        }
        g.m_280666_(font, lines, mouseX + 12, mouseY + 12);
    }
}
