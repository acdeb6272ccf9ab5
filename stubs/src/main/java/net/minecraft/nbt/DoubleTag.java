// Stand-in for Minecraft's net.minecraft.nbt.DoubleTag: a double tag, SNBT `<value>d`.
package net.minecraft.nbt;

public class DoubleTag extends NumericTag {
    DoubleTag(double value) {
        super(value, TAG_DOUBLE, "d");
    }
}
