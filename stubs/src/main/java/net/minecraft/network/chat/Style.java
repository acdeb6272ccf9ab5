// Stand-in for Minecraft's net.minecraft.network.chat.Style: the colour and hover text of a
// component (other formats are not kept: nothing is drawn).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null);

    private final ChatFormatting color;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, HoverEvent hoverEvent) {
        this.color = color;
        this.hoverEvent = hoverEvent;
    }

    /** withHoverEvent */
    public Style m_131144_(HoverEvent hoverEvent) {
        return new Style(color, hoverEvent);
    }

    /** Host-only: a colour sets the colour, RESET clears the style, other formats are ignored. */
    public Style applyFormat(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            return EMPTY;
        }
        return format.isColor() ? new Style(format, hoverEvent) : this;
    }

    /** Host-only: the colour, or null. */
    public ChatFormatting getColor() {
        return color;
    }

    /** Host-only: the hover event, or null. */
    public HoverEvent getHoverEvent() {
        return hoverEvent;
    }
}
