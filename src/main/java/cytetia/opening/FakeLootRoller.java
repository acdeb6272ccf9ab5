/*
 * Builds the list of display stacks that an opening cycles through and draws random entries from
 * it. CrateOpeningSession builds the list once in its constructor and calls next for each animated
 * slot on every refill.
 */
package cytetia.opening;

import cytetia.loot.LootEntry;
import cytetia.loot.LootPlan;
import cytetia.loot.LootProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FakeLootRoller {
    private FakeLootRoller() {}

    public static List<ItemStack> pool(LootProfile profile, LootPlan plan, RandomSource random) {
        List<ItemStack> result = new ArrayList<>();
        // Profile items come first, capped at 54 entries; stacks for which m_41619_ is true are
        // skipped, and the rest get m_41764_(1).
        if (profile != null) {
            for (LootEntry entry : profile.items()) {
                ItemStack stack = entry.createStack(random);
                if (!stack.m_41619_()) {
                    stack.m_41764_(1);
                    result.add(stack);
                }
                if (result.size() >= 54) break;
            }
        }
        // The plan's stacks fill the pool only when the profile gave nothing; each goes through
        // m_41777_, and there is no 54 cap here.
        if (result.isEmpty() && plan != null) {
            for (LootPlan.Entry entry : plan.entries()) {
                ItemStack stack = entry.stack().m_41777_();
                if (!stack.m_41619_()) {
                    stack.m_41764_(1);
                    result.add(stack);
                }
            }
        }
        // A fixed list of four items keeps the pool non-empty, so next has something to draw
        // unless it is given a null or empty list.
        if (result.isEmpty()) {
            result.add(new ItemStack(Items.f_42009_));
            result.add(new ItemStack(Items.f_42416_));
            result.add(new ItemStack(Items.f_42411_));
            result.add(new ItemStack(Items.f_42406_));
        }
        return result;
    }

    public static ItemStack next(List<ItemStack> pool, RandomSource random) {
        if (pool == null || pool.isEmpty()) return ItemStack.f_41583_;
        // The index is random.m_188503_(pool.size()), and the pick goes through m_41777_ and
        // m_41764_(1) like the pool entries did.
        ItemStack stack = pool.get(random.m_188503_(pool.size())).m_41777_();
        stack.m_41764_(1);
        return stack;
    }
}
