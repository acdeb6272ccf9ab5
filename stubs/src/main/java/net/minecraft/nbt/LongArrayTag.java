// Stand-in for Minecraft's net.minecraft.nbt.LongArrayTag: a long array tag, SNBT `[L;1L,2L]`.
package net.minecraft.nbt;

public class LongArrayTag extends CollectionTag {
    LongArrayTag(long[] values) {
        super(values, TAG_LONG_ARRAY, 'L', "L");
    }
}
