// Stand-in for Minecraft's net.minecraft.ChatFormatting: the chat colours and formats.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    BLACK('0'),
    DARK_BLUE('1'),
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    OBFUSCATED('k'),
    BOLD('l'),
    STRIKETHROUGH('m'),
    UNDERLINE('n'),
    ITALIC('o'),
    RESET('r');

    private final char code;

    ChatFormatting(char code) {
        this.code = code;
    }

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

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
