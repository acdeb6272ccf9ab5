/*
 * Count range for one loot group; roll passes min and max to LootCount without checking
 * isValidRange, which requires 0 ≤ min ≤ max.
 */
package cytetia.loot;

import net.minecraft.util.RandomSource;

public class SlotRule {
    private String group = "";
    private int min = 0;
    private int max = 0;

    public String group() {
        return group == null ? "" : group;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    public boolean isValidRange() {
        return min >= 0 && max >= min;
    }

    public int roll(RandomSource random) {
        return new LootCount(min, max).roll(random);
    }
}
