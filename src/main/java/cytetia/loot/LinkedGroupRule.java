/*
 * Gives a linked group name an inclusive count range and rolls a count within it; a negative min
 * or a max below min rolls zero.
 */
package cytetia.loot;

import net.minecraft.util.RandomSource;

public class LinkedGroupRule {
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

    public int roll(RandomSource random) {
        if (!isValidRange()) {
            return 0;
        }
        if (max == min) {
            return min;
        }
        // A long span avoids int overflow: min 0 with max Integer.MAX_VALUE gives 2147483648, and
        // min 2, max 5 gives 4.
        long span = (long) max - min + 1L;
        return (int) (min + WeightedPicker.nextLong(random, span));
    }

    public boolean isValidRange() {
        return min >= 0 && max >= min;
    }
}
