// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours and formats.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK,
    DARK_BLUE,
    DARK_GREEN,
    DARK_AQUA,
    DARK_RED,
    DARK_PURPLE,
    GOLD,
    GRAY,
    DARK_GRAY,
    BLUE,
    GREEN,
    AQUA,
    RED,
    LIGHT_PURPLE,
    YELLOW,
    WHITE,
    OBFUSCATED,
    BOLD,
    STRIKETHROUGH,
    UNDERLINE,
    ITALIC,
    RESET;

    /** getByName: ignores case and anything but letters ("Light Purple", "light_purple"); null if unknown. */
    public static ChatFormatting m_126657_(String name) {
        if (name == null) {
            return null;
        }
        String wanted = clean(name);
        for (ChatFormatting format : values()) {
            if (clean(format.name()).equals(wanted)) {
                return format;
            }
        }
        return null;
    }

    private static String clean(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "");
    }

    /** The sixteen colours come first, then the formats. */
    public boolean isColor() {
        return compareTo(WHITE) <= 0;
    }
}
