// Stand-in for Minecraft's net.minecraft.nbt.FloatTag: a float tag, SNBT `<value>f`.
package net.minecraft.nbt;

public class FloatTag extends NumericTag {
    FloatTag(float value) {
        super(value, TAG_FLOAT, "f");
    }
}
