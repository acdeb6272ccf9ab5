/*
 * Ordered slot and stack pairs; a null or empty entry list counts as empty.
 */
package cytetia.loot;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public record LootPlan(List<Entry> entries) {
    public boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }

    public record Entry(int slot, ItemStack stack) {
    }
}
