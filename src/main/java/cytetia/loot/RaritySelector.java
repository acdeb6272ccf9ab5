/*
 * Chooses a rarity by weight from those that are allowed, weighted above zero and still under
 * their per-rarity cap, handing the roll to WeightedPicker.
 */
package cytetia.loot;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.util.RandomSource;

public final class RaritySelector {
    private RaritySelector() {
    }

    public static Optional<String> pick(
            Map<String, Integer> weights,
            Set<String> allowedRarities,
            Map<String, Integer> caps,
            Map<String, Integer> currentCounts,
            RandomSource random
    ) {
        // Null weights, or a null or empty allowed set, give no pick. Null caps or counts act as
        // empty maps, meaning no caps and zero counts.
        if (weights == null || allowedRarities == null || allowedRarities.isEmpty()) {
            return Optional.empty();
        }

        Map<String, Integer> safeCaps = caps == null ? Map.of() : caps;
        Map<String, Integer> safeCounts = currentCounts == null ? Map.of() : currentCounts;

        // Candidates keep the weights map's iteration order, which decides which rarity a given
        // roll lands on but not the odds. An empty list yields an empty result.
        List<Map.Entry<String, Integer>> candidates = weights.entrySet().stream()
                .filter(entry -> isAllowed(allowedRarities, entry))
                .filter(RaritySelector::hasPositiveWeight)
                .filter(entry -> isBelowCap(safeCaps, safeCounts, entry))
                .toList();

        return WeightedPicker.pick(candidates, RaritySelector::weightOf, random).map(Map.Entry::getKey);
    }

    /**
     * A rarity with no cap entry is always below cap. Otherwise its count, defaulting to 0, must
     * be strictly less: cap 2 with count 2 gives false, and cap 0 is never met.
     */
    public static boolean belowCap(String rarity, Map<String, Integer> caps, Map<String, Integer> currentCounts) {
        if (rarity == null) {
            return false;
        }

        Integer cap = caps == null ? null : caps.get(rarity);

        if (cap == null) {
            return true;
        }

        int current = currentCounts == null ? 0 : currentCounts.getOrDefault(rarity, 0);

        return current < cap;
    }

    /**
     * Null weights are already dropped by hasPositiveWeight before this runs.
     */
    private static int weightOf(Map.Entry<String, Integer> entry) {
        Integer value = entry.getValue();

        return value == null ? 0 : value;
    }

    private static boolean isBelowCap(
            Map<String, Integer> caps,
            Map<String, Integer> currentCounts,
            Map.Entry<String, Integer> entry
    ) {
        return belowCap(entry.getKey(), caps, currentCounts);
    }

    private static boolean hasPositiveWeight(Map.Entry<String, Integer> entry) {
        Integer value = entry.getValue();

        return value != null && value > 0;
    }

    private static boolean isAllowed(Set<String> allowedRarities, Map.Entry<String, Integer> entry) {
        return entry.getKey() != null && allowedRarities.contains(entry.getKey());
    }
}
