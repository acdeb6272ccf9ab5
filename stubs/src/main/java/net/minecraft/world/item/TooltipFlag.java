// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: whether advanced tooltips (F3+H)
// are on.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Host-only: plain tooltips. */
    TooltipFlag NORMAL = () -> false;

    /** Host-only. */
    boolean isAdvanced();
}
