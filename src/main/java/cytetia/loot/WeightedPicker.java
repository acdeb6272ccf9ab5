/*
 * Picks one value with probability proportional to its weight, with negative weights treated as
 * zero.
 */
package cytetia.loot;

import java.util.List;
import java.util.Optional;
import java.util.function.ToIntFunction;

import net.minecraft.util.RandomSource;

public final class WeightedPicker {
    private WeightedPicker() {
    }

    public static <T> Optional<T> pick(List<T> values, ToIntFunction<T> weight, RandomSource random) {
        long total = 0L;

        for (T value : values) {
            total += Math.max(0, weight.applyAsInt(value));
        }

        if (total <= 0L) {
            return Optional.empty();
        }

        // For example, weights 3, 0 and 5 give a total of 8. Roll 5 skips the first (5 ≥ 3, so the
        // roll becomes 2), skips the zero, and then returns the third.
        long roll = nextLong(random, total);

        for (T value : values) {
            int entryWeight = Math.max(0, weight.applyAsInt(value));

            if (entryWeight <= 0) {
                continue;
            }

            if (roll < entryWeight) {
                return Optional.of(value);
            }

            roll -= entryWeight;
        }

        // Reached only if the weight function returns different values across the two passes.
        return Optional.empty();
    }

    /**
     * Above the int range, shifted values that land in the final incomplete block of size bound
     * are rejected. They show up as overflow below zero, which keeps each remainder equally
     * likely.
     */
    static long nextLong(RandomSource random, long bound) {
        if (bound <= Integer.MAX_VALUE) {
            return random.m_188503_((int) bound);
        }

        long generated;
        long remainder;

        do {
            generated = random.m_188505_() >>> 1;
            remainder = generated % bound;
        } while (generated - remainder + (bound - 1L) < 0L);

        return remainder;
    }
}
