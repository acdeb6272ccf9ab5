// Stand-in for Minecraft's net.minecraft.nbt.CollectionTag: here the base of the number array
// tags: the values (kept as longs, never changed), the type id and the SNBT kind letter and suffix,
// printed as `[<kind>;<value><suffix>,...]`.
package net.minecraft.nbt;

import java.util.Arrays;

public abstract class CollectionTag implements Tag {
    private final long[] values;
    private final byte id;
    private final char kind;
    private final String suffix;

    CollectionTag(long[] values, byte id, char kind, String suffix) {
        this.values = values;
        this.id = id;
        this.kind = kind;
        this.suffix = suffix;
    }

    @Override
    public byte m_7060_() {
        return id;
    }

    @Override
    public Tag m_6426_() {
        // Itself, as values never change here; Minecraft's mutable array tags copy.
        return this;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[").append(kind).append(';');
        for (int i = 0; i < values.length; i++) {
            out.append(i == 0 ? "" : ",").append(values[i]).append(suffix);
        }
        return out.append(']').toString();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Arrays.equals(((CollectionTag) other).values, values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
