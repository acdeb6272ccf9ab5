/*
 * Pairs a created stack with the loot entry that produced it.
 */
package cytetia.loot;

import net.minecraft.world.item.ItemStack;

public record GeneratedLoot(ItemStack stack, LootEntry entry) {}
