// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a long tag, SNBT `<value>L`.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private final long value;

    LongTag(long value) {
        this.value = value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_LONG;
    }

    @Override
    public String toString() {
        return value + "L";
    }
}
