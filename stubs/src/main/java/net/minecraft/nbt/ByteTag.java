// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte tag, SNBT `<value>b`.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    private final byte value;

    ByteTag(byte value) {
        this.value = value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_BYTE;
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
