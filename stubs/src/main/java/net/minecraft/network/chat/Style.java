// Stand-in for Minecraft's net.minecraft.network.chat.Style: the colour of a component (other
// formats and the hover text are not kept: nothing is drawn).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null);

    private final ChatFormatting color;

    private Style(ChatFormatting color) {
        this.color = color;
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent hoverEvent) {
        return this;
    }

    /** Host-only: a colour sets the colour, RESET clears the style, other formats are ignored. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        return format.isColor() ? new Style(format) : this;
    }

    /** Host-only: the colour, or null. */
    public ChatFormatting getColor() {
        return color;
    }
}
