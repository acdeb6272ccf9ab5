// Stand-in for Minecraft's net.minecraft.nbt.IntArrayTag: an int array tag, SNBT `[I;1,2]`.
package net.minecraft.nbt;

public class IntArrayTag extends CollectionTag {
    IntArrayTag(long[] values) {
        super(values, TAG_INT_ARRAY, 'I', "");
    }
}
