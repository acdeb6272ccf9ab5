// Stand-in for Minecraft's net.minecraft.nbt.ByteTag: a byte tag, SNBT `<value>b`.
package net.minecraft.nbt;

public class ByteTag extends NumericTag {
    ByteTag(byte value) {
        super(value, TAG_BYTE, "b");
    }
}
