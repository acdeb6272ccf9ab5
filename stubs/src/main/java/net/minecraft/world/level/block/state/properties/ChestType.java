// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.ChestType: whether a
// chest is single or the left or right half of a double chest.
package net.minecraft.world.level.block.state.properties;

/**
 * It lacks the real enum's serialized names and getOpposite.
 */
public enum ChestType {
    SINGLE,
    LEFT,
    RIGHT
}
