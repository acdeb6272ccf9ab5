/*
 * Accumulates statistics over simulated crates. Each recordCrate call adds one crate's entries,
 * raising the stack total and per-drop counts, and adds at most one to each of four crate
 * counters. The average and all percentages divide by the simulatedCrates value fixed in the
 * constructor, not by how many crates were recorded, so recording fewer crates than that lowers
 * them.
 */
package cytetia.loot;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

public class LootPreviewResult {
    private final int simulatedCrates;
    private int totalStacks;
    private int cratesWithPrimaryWeapon;
    private int cratesWithHealing;
    private int cratesWithLegendary;
    private int cratesWithMythic;
    private final Map<String, Integer> topDrops = new HashMap<>();

    public LootPreviewResult(int simulatedCrates) {
        this.simulatedCrates = simulatedCrates;
    }

    public void recordCrate(List<GeneratedLoot> generated) {
        recordEntries(generated.stream().map(GeneratedLoot::entry).toList());
    }

    void recordEntries(List<LootEntry> entries) {
        totalStacks += entries.size();

        boolean primary = false;
        boolean healing = false;
        boolean legendary = false;
        boolean mythic = false;

        // Each flag counts the crate once however many entries match, so two healing entries still
        // add one to cratesWithHealing. The rarity tests are exact, case-sensitive comparisons.
        for (LootEntry entry : entries) {
            primary |= LootGroupMatcher.matches("primary_weapon", entry.group());
            healing |= LootGroupMatcher.matches("healing", entry.group());
            legendary |= "legendary".equals(entry.rarity());
            mythic |= "mythic".equals(entry.rarity());
            topDrops.merge(describe(entry), 1, Integer::sum);
        }

        if (primary) cratesWithPrimaryWeapon++;
        if (healing) cratesWithHealing++;
        if (legendary) cratesWithLegendary++;
        if (mythic) cratesWithMythic++;
    }

    /**
     * Builds the topDrops key from the id plus the first non-blank of GunId, AmmoId and
     * AttachmentId, e.g. "a:b [c]". Blank NBT, an exception from m_129359_, or no such value
     * leaves just the id.
     */
    private String describe(LootEntry entry) {
        if (!entry.nbt().isBlank()) {
            try {
                CompoundTag tag = TagParser.m_129359_(entry.nbt());

                for (String key : List.of("GunId", "AmmoId", "AttachmentId")) {
                    String value = tag.m_128461_(key);

                    if (!value.isBlank()) {
                        return entry.id() + " [" + value + "]";
                    }
                }
            } catch (Exception ignored) {
            }
        }

        return entry.id();
    }

    public int simulatedCrates() {
        return simulatedCrates;
    }

    /**
     * For example, 30 stacks over 10 crates gives 3.0.
     */
    public double averageStacks() {
        return simulatedCrates <= 0 ? 0.0D : (double) totalStacks / simulatedCrates;
    }

    public double primaryWeaponPercent() {
        return percentOf(cratesWithPrimaryWeapon);
    }

    public double healingPercent() {
        return percentOf(cratesWithHealing);
    }

    public double legendaryPercent() {
        return percentOf(cratesWithLegendary);
    }

    public double mythicPercent() {
        return percentOf(cratesWithMythic);
    }

    /**
     * Sorts by highest count first, with ties broken by key ascending.
     */
    public List<Map.Entry<String, Integer>> topDrops(int limit) {
        List<Map.Entry<String, Integer>> values = new ArrayList<>(topDrops.entrySet());

        values.sort(Map.Entry.<String, Integer>comparingByValue(Comparator.reverseOrder())
                .thenComparing(Map.Entry.comparingByKey()));

        // The limit is clamped to 0..size, so a negative limit gives an empty list and a large one
        // gives every entry.
        return values.subList(0, Math.max(0, Math.min(limit, values.size())));
    }

    /**
     * For example, 3 of 12 crates gives 25.0; zero or negative simulatedCrates gives 0.
     */
    private double percentOf(int count) {
        return simulatedCrates <= 0 ? 0.0D : (count * 100.0D) / simulatedCrates;
    }
}
