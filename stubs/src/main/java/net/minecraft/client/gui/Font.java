// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font (6 px per character,
// 9 px lines); nothing is drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private static final int CHAR_WIDTH = 6;

    // lineHeight
    public final int f_92710_ = 9;

    // width(String)
    public int m_92895_(String text) {
        // Section-sign codes take width here; the game's font gives them none.
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    // width(FormattedText)
    public int m_92852_(FormattedText text) {
        return m_92895_(text.getString());
    }

    // plainSubstrByWidth: the longest start of the text that fits the width
    public String m_92834_(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        if (text.codePointCount(0, text.length()) <= chars) {
            return text;
        }
        return text.substring(0, text.offsetByCodePoints(0, chars));
    }
}
