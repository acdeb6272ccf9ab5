// Stand-in for Minecraft's net.minecraft.nbt.IntTag: an int tag, SNBT `<value>`.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    IntTag(int value) {
        super(value, TAG_INT, "");
    }
}
