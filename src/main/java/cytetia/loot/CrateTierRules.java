/*
 * Holds one crate tier's generation settings, filled by Gson, with snake_case JSON keys bound
 * through SerializedName. Field initializers supply defaults for absent keys. Each accessor except
 * lastModifiedBy also replaces an explicit JSON null with the same default, so callers get no null
 * strings, maps, lists or count. lastModifiedBy pulls an optional author object out of the
 * free-form meta block.
 */
package cytetia.loot;

import cytetia.history.ChangeAuthor;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CrateTierRules {
    @SerializedName("display_name")
    private String displayName = "";
    /**
     * The default is exactly one roll, the same fallback rolls() returns for null.
     */
    private LootCount rolls = new LootCount(1, 1);
    @SerializedName("rarity_weights")
    private Map<String, Integer> rarityWeights = Collections.emptyMap();
    @SerializedName("rarity_caps")
    private Map<String, Integer> rarityCaps = Collections.emptyMap();
    @SerializedName("slot_rules")
    private List<SlotRule> slotRules = Collections.emptyList();
    private String color = "#808080";
    private String icon = "minecraft:chest";
    /**
     * Free-form object; only its last_modified_by key is read here.
     */
    private JsonObject meta = new JsonObject();

    public String displayName() {
        return displayName == null ? "" : displayName;
    }

    public LootCount rolls() {
        return rolls == null ? new LootCount(1, 1) : rolls;
    }

    public Map<String, Integer> rarityWeights() {
        return rarityWeights == null ? Collections.emptyMap() : rarityWeights;
    }

    public Map<String, Integer> rarityCaps() {
        return rarityCaps == null ? Collections.emptyMap() : rarityCaps;
    }

    public List<SlotRule> slotRules() {
        return slotRules == null ? Collections.emptyList() : slotRules;
    }

    public String color() {
        // Blank strings also fall back, so color "" or "  " gives #808080; icon below follows the
        // same rule.
        return color == null || color.isBlank() ? "#808080" : color;
    }

    public String icon() {
        return icon == null || icon.isBlank() ? "minecraft:chest" : icon;
    }

    public JsonObject meta() {
        // On null a fresh object is returned, so anything written into it is not kept on this
        // rule.
        return meta == null ? new JsonObject() : meta;
    }

    public ChangeAuthor lastModifiedBy() {
        JsonObject meta = meta();
        // A missing key and a value that is not an object, such as a string, both give null.
        if (!meta.has("last_modified_by") || !meta.get("last_modified_by").isJsonObject()) {
            return null;
        }
        return ChangeAuthor.fromJson(meta.getAsJsonObject("last_modified_by"));
    }
}
