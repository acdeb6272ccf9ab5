// Stand-in for Minecraft's net.minecraft.nbt.IntTag: an int tag, SNBT `<value>`.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    IntTag(int value) {
        this.value = value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_INT;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
