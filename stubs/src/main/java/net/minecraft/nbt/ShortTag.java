// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: a short tag, SNBT `<value>s`.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    private final short value;

    ShortTag(short value) {
        this.value = value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_SHORT;
    }

    @Override
    public String toString() {
        return value + "s";
    }
}
