// Stand-in for Minecraft's net.minecraft.nbt.ByteArrayTag: a byte array tag, SNBT `[B;1B,2B]`.
package net.minecraft.nbt;

public class ByteArrayTag extends CollectionTag {
    ByteArrayTag(long[] values) {
        super(values, TAG_BYTE_ARRAY, 'B', "B");
    }
}
