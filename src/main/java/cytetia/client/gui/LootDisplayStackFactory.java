/*
 * Turns a loot entry into a display stack by looking up its id in the Forge item registry, setting
 * a count and applying NBT parsed by TagParser from the entry's text. A null entry, a blank id,
 * the invalidTaczData flag, a null lookup, or any exception along the way yields a new
 * Items.f_42127_ stack.
 */
package cytetia.client.gui;

import cytetia.gui_data.LootEntryDto;

import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class LootDisplayStackFactory {
    private LootDisplayStackFactory() {
    }

    public static ItemStack from(LootEntryDto entry) {
        if (entry == null || entry.itemId == null || entry.itemId.isBlank() || entry.invalidTaczData) {
            return new ItemStack(Items.f_42127_);
        }

        try {
            // A malformed id makes the ResourceLocation constructor throw, which the catch below
            // turns into the substitute stack.
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(entry.itemId));
            if (item == null) {
                return new ItemStack(Items.f_42127_);
            }

            ItemStack stack = new ItemStack(item);
            // The count is entry.max clamped to the range 1 to m_41741_: max 100 against a limit
            // of 64 gives 64, and max 0 gives 1.
            stack.m_41764_(Math.max(1, Math.min(Math.max(1, entry.max), stack.m_41741_())));

            if (entry.nbt != null && !entry.nbt.isBlank()) {
                stack.m_41751_(TagParser.m_129359_(entry.nbt));
            }
            return stack;
        } catch (Exception ignored) {
            return new ItemStack(Items.f_42127_);
        }
    }
}
