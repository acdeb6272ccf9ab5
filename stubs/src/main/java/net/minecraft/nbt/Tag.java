// Stand-in for Minecraft's net.minecraft.nbt.Tag: a value of the NBT tree. toString() prints SNBT.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_BYTE_ARRAY = 7;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    /** getId: the type id above. */
    byte m_7060_();

    /** getAsString: the raw text of a string tag, the SNBT of any other tag. */
    default String m_7916_() {
        return toString();
    }

    /** copy: a deep copy (immutable tags return themselves). */
    Tag m_6426_();
}
