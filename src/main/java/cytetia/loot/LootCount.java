/*
 * Inclusive amount range defaulting to 1..1, rolled like linked group ranges; an invalid range
 * rolls zero.
 */
package cytetia.loot;

import net.minecraft.util.RandomSource;

public class LootCount {
    private int min = 1;
    private int max = 1;

    public LootCount() {}

    public LootCount(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public int min() {
        return min;
    }

    public int max() {
        return max;
    }

    public int roll(RandomSource random) {
        if (!isValid()) {
            return 0;
        }
        if (max == min) {
            return min;
        }
        // Long arithmetic; min 1, max 3 gives span 3.
        long span = (long) max - min + 1L;
        return (int) (min + WeightedPicker.nextLong(random, span));
    }

    public boolean isValid() {
        return min >= 0 && max >= min;
    }
}
