// Stand-in for Minecraft's net.minecraft.nbt.LongTag: a long tag, SNBT `<value>L`.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    LongTag(long value) {
        super(value, TAG_LONG, "L");
    }
}
