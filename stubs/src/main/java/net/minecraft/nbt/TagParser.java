// Stand-in for Minecraft's net.minecraft.nbt.TagParser: reads SNBT (as CompoundTag.toString()
// prints it, plus unquoted strings, true/false and number suffixes) back into tags.
package net.minecraft.nbt;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class TagParser {
    private static final String DECIMAL = "[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?";
    private static final String WHOLE = "[-+]?(?:0|[1-9][0-9]*)";
    private static final Pattern DOUBLE_PLAIN = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile(DECIMAL + "d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile(DECIMAL + "f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile(WHOLE + "b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile(WHOLE + "s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile(WHOLE + "l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile(WHOLE);

    private final StringReader reader;

    private TagParser(StringReader reader) {
        this.reader = reader;
    }

    /** parseTag: one compound, nothing but whitespace after it. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(new StringReader(text));
        CompoundTag tag = parser.readCompound();
        parser.reader.skipWhitespace();
        if (parser.reader.canRead()) {
            throw parser.reader.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            throw reader.error("Expected value");
        }
        char next = reader.peek();
        if (next == '{') {
            return readCompound();
        }
        if (next == '[') {
            return readListOrArray();
        }
        if (StringReader.isQuotedStringStart(next)) {
            return new StringTag(reader.readQuotedString());
        }
        String token = reader.readUnquotedString();
        if (token.isEmpty()) {
            throw reader.error("Expected value");
        }
        return typed(token);
    }

    private static Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) {
                return new FloatTag(Float.parseFloat(strip(token)));
            }
            if (BYTE.matcher(token).matches()) {
                return new ByteTag(Byte.parseByte(strip(token)));
            }
            if (LONG.matcher(token).matches()) {
                return new LongTag(Long.parseLong(strip(token)));
            }
            if (SHORT.matcher(token).matches()) {
                return new ShortTag(Short.parseShort(strip(token)));
            }
            if (INT.matcher(token).matches()) {
                return new IntTag(Integer.parseInt(token));
            }
            if (DOUBLE.matcher(token).matches()) {
                return new DoubleTag(Double.parseDouble(strip(token)));
            }
            if (DOUBLE_PLAIN.matcher(token).matches()) {
                return new DoubleTag(Double.parseDouble(token));
            }
        } catch (NumberFormatException outOfRange) {
            return new StringTag(token);
        }
        if (token.equalsIgnoreCase("true")) {
            return new ByteTag((byte) 1);
        }
        if (token.equalsIgnoreCase("false")) {
            return new ByteTag((byte) 0);
        }
        return new StringTag(token);
    }

    private static String strip(String token) {
        return token.substring(0, token.length() - 1);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        reader.skipWhitespace();
        reader.expect('{');
        CompoundTag tag = new CompoundTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            int start = reader.getCursor();
            String key = reader.canRead() && StringReader.isQuotedStringStart(reader.peek())
                    ? reader.readQuotedString() : reader.readUnquotedString();
            if (key.isEmpty()) {
                reader.setCursor(start);
                throw reader.error("Expected key");
            }
            reader.skipWhitespace();
            reader.expect(':');
            tag.m_128365_(key, readValue());
            if (!elementSeparator()) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect('}');
        return tag;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        if (reader.canRead(3) && reader.peek(2) == ';' && "BIL".indexOf(reader.peek(1)) >= 0) {
            return readArray();
        }
        reader.expect('[');
        ListTag list = new ListTag();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (!list.isEmpty() && list.getElementType() != value.m_7060_()) {
                reader.setCursor(start);
                throw reader.error("Can't insert a tag of type " + value.m_7060_() + " into a list of type " + list.getElementType());
            }
            list.add(value);
            if (!elementSeparator()) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        return list;
    }

    private Tag readArray() throws CommandSyntaxException {
        reader.skip();
        char kind = reader.read();
        reader.skip();
        byte wanted = kind == 'B' ? Tag.TAG_BYTE : kind == 'I' ? Tag.TAG_INT : Tag.TAG_LONG;
        List<NumericTag> values = new ArrayList<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int start = reader.getCursor();
            Tag value = readValue();
            if (value.m_7060_() != wanted) {
                reader.setCursor(start);
                throw reader.error("Can't insert a tag of type " + value.m_7060_() + " into a [" + kind + ";] array");
            }
            values.add((NumericTag) value);
            if (!elementSeparator()) {
                break;
            }
        }
        reader.skipWhitespace();
        reader.expect(']');
        long[] longs = values.stream().mapToLong(NumericTag::getAsLong).toArray();
        return kind == 'B' ? new ByteArrayTag(longs) : kind == 'I' ? new IntArrayTag(longs) : new LongArrayTag(longs);
    }

    private boolean elementSeparator() {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }
}
