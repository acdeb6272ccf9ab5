/*
 * Copies a LootPreviewResult into a flat object of public fields, together with the profile, tier
 * and amount the preview was asked for, so the figures can travel to the workbench as plain data.
 */
package cytetia.gui_data;

import cytetia.loot.LootPreviewResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A preview simulation's figures, the same ones /cytetia preview prints: averages, the share of
 * crates with each kind of drop, and the ten most frequent drops.
 */
public class PreviewDto {
    public String profile = "";
    public String tier = "";
    public int amount;
    public int simulatedCrates;
    public double averageStacks;
    public double primaryWeaponPercent;
    public double healingPercent;
    public double legendaryPercent;
    public double mythicPercent;
    public List<TopDrop> topDrops = new ArrayList<>();

    public static class TopDrop {
        public String item = "";
        public int count;
    }

    public static PreviewDto from(String profile, String tier, int amount, LootPreviewResult result) {
        PreviewDto dto = new PreviewDto();
        dto.profile = profile;
        dto.tier = tier;
        dto.amount = amount;
        dto.simulatedCrates = result.simulatedCrates();
        dto.averageStacks = result.averageStacks();
        dto.primaryWeaponPercent = result.primaryWeaponPercent();
        dto.healingPercent = result.healingPercent();
        dto.legendaryPercent = result.legendaryPercent();
        dto.mythicPercent = result.mythicPercent();
        // Each map entry becomes a TopDrop holding the item key and its count, added in the order
        // topDrops returns them; the argument 10 is the number of drops requested from the result.
        for (Map.Entry<String, Integer> drop : result.topDrops(10)) {
            TopDrop topDrop = new TopDrop();
            topDrop.item = drop.getKey();
            topDrop.count = drop.getValue();
            dto.topDrops.add(topDrop);
        }
        return dto;
    }
}
