// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: a float tag, SNBT `<value>f`.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    private final float value;

    FloatTag(float value) {
        this.value = value;
    }

    @Override
    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte m_7060_() {
        return TAG_FLOAT;
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
