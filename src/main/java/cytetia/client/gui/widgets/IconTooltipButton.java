/*
 * Subclass of TooltipButton that passes its arguments unchanged to the seven-argument constructor,
 * so its accent colour is 0.
 */
package cytetia.client.gui.widgets;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class IconTooltipButton extends TooltipButton {
    public IconTooltipButton(int x, int y, int w, int h, Component title, Button.OnPress onPress, List<Component> tooltip) {
        super(x, y, w, h, title, onPress, tooltip);
    }
}
