// Stand-in for Minecraft's net.minecraft.nbt.ShortTag: a short tag, SNBT `<value>s`.
package net.minecraft.nbt;

public class ShortTag extends NumericTag {
    ShortTag(short value) {
        super(value, TAG_SHORT, "s");
    }
}
