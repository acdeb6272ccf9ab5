// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: a double tag, SNBT `<value>d`.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    private final double value;

    DoubleTag(double value) {
        this.value = value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_DOUBLE;
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
