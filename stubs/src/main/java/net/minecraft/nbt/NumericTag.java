// Stand-in for Minecraft's net.minecraft.nbt.NumericTag: base of the number tags: the value, its
// type id and its SNBT suffix.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    private final Number value;
    private final byte id;
    private final String suffix;

    NumericTag(Number value, byte id, String suffix) {
        this.value = value;
        this.id = id;
        this.suffix = suffix;
    }

    public int getAsInt() {
        return value.intValue();
    }

    public long getAsLong() {
        return value.longValue();
    }

    public double getAsDouble() {
        return value.doubleValue();
    }

    public byte getAsByte() {
        return value.byteValue();
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public String toString() {
        return value + suffix;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && value.equals(((NumericTag) other).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
