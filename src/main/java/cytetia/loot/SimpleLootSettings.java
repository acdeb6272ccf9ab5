/*
 * Settings for simple-mode crates, where -1 counts and null flags mean unset. mergedWithDefaults
 * fills each unset field from CyteTiaConfig, and the getters clamp or default whatever is still
 * unset. The SerializedName values are the snake_case JSON keys.
 */
package cytetia.loot;

import cytetia.config.CyteTiaConfig;

import com.google.gson.annotations.SerializedName;

public class SimpleLootSettings {
    @SerializedName("min_items")
    private int minItems = -1;

    @SerializedName("max_items")
    private int maxItems = -1;

    @SerializedName("allow_duplicates")
    private Boolean allowDuplicates;

    @SerializedName("respect_item_count_range")
    private Boolean respectItemCountRange;

    @SerializedName("respect_max_per_crate")
    private Boolean respectMaxPerCrate;

    @SerializedName("include_linked_loot")
    private Boolean includeLinkedLoot;

    public SimpleLootSettings() {
    }

    /**
     * Leaves respectItemCountRange and respectMaxPerCrate null, so a later merge takes them from
     * the config.
     */
    public SimpleLootSettings(int minItems, int maxItems, boolean allowDuplicates, boolean includeLinkedLoot) {
        this.minItems = minItems;
        this.maxItems = maxItems;
        this.allowDuplicates = allowDuplicates;
        this.includeLinkedLoot = includeLinkedLoot;
    }

    /**
     * Reads every value from CyteTiaConfig anew on each call.
     */
    public static SimpleLootSettings defaults() {
        SimpleLootSettings defaults = new SimpleLootSettings();

        defaults.minItems = CyteTiaConfig.SIMPLE_DEFAULT_MIN_ITEMS.get();
        defaults.maxItems = CyteTiaConfig.SIMPLE_DEFAULT_MAX_ITEMS.get();
        defaults.allowDuplicates = CyteTiaConfig.SIMPLE_ALLOW_DUPLICATES.get();
        defaults.respectItemCountRange = CyteTiaConfig.SIMPLE_RESPECT_ITEM_COUNT_RANGE.get();
        defaults.respectMaxPerCrate = CyteTiaConfig.SIMPLE_RESPECT_MAX_PER_CRATE.get();
        defaults.includeLinkedLoot = CyteTiaConfig.SIMPLE_INCLUDE_LINKED_LOOT.get();

        return defaults;
    }

    /**
     * Set values win. For example, minItems -1 and maxItems 3 merged with config values 2 and 5
     * give 2 and 3.
     */
    public SimpleLootSettings mergedWithDefaults() {
        SimpleLootSettings defaults = defaults();
        SimpleLootSettings merged = new SimpleLootSettings();

        merged.minItems = minItems >= 0 ? minItems : defaults.minItems;
        merged.maxItems = maxItems >= 0 ? maxItems : defaults.maxItems;
        merged.allowDuplicates = allowDuplicates != null ? allowDuplicates : defaults.allowDuplicates;
        merged.respectItemCountRange = respectItemCountRange != null ? respectItemCountRange : defaults.respectItemCountRange;
        merged.respectMaxPerCrate = respectMaxPerCrate != null ? respectMaxPerCrate : defaults.respectMaxPerCrate;
        merged.includeLinkedLoot = includeLinkedLoot != null ? includeLinkedLoot : defaults.includeLinkedLoot;

        return merged;
    }

    /**
     * Negative, unset counts read as 0.
     */
    public int minItems() {
        return Math.max(0, minItems);
    }

    /**
     * Never below minItems(), so min 4 with max 2 reads as 4.
     */
    public int maxItems() {
        return Math.max(minItems(), maxItems);
    }

    /**
     * Unset duplicate and count-range flags default to true, while the two flags below default to
     * false.
     */
    public boolean allowDuplicates() {
        return allowDuplicates == null || allowDuplicates;
    }

    public boolean respectItemCountRange() {
        return respectItemCountRange == null || respectItemCountRange;
    }

    public boolean respectMaxPerCrate() {
        return respectMaxPerCrate != null && respectMaxPerCrate;
    }

    public boolean includeLinkedLoot() {
        return includeLinkedLoot != null && includeLinkedLoot;
    }

    /**
     * A negative value marks the count unset again for mergedWithDefaults.
     */
    public void setMinItems(int minItems) {
        this.minItems = minItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public void setIncludeLinkedLoot(boolean includeLinkedLoot) {
        this.includeLinkedLoot = includeLinkedLoot;
    }
}
