// Stand-in for Minecraft's net.minecraft.nbt.StringTag: a text tag, SNBT as a quoted string.
package net.minecraft.nbt;

import java.util.Objects;

public class StringTag implements Tag {
    private final String value;

    StringTag(String value) {
        this.value = Objects.requireNonNull(value, "Null string not allowed");
    }

    @Override
    public byte m_7060_() {
        return TAG_STRING;
    }

    @Override
    public String m_7916_() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    /** Double quotes unless the text holds a double quote and no single one; escapes \ and the quote. */
    static String quote(String text) {
        char quote = text.indexOf('"') >= 0 && text.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (char c : text.toCharArray()) {
            if (c == '\\' || c == quote) {
                out.append('\\');
            }
            out.append(c);
        }
        return out.append(quote).toString();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringTag tag && tag.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
