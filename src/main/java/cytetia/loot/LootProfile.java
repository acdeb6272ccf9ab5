/*
 * Holds a loot profile's schema, name, rarity list, per-rarity tier rules, item entries and a JSON
 * metadata object. Accessors replace null fields with empty values, so absent data reads as empty
 * rather than null. When meta is null, meta() returns a fresh object each call, so changes to it
 * are not kept. tier looks up the exact rarity key with no case folding.
 */
package cytetia.loot;

import cytetia.history.ChangeAuthor;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class LootProfile {
    private int schema = 1;

    private String profile = "";

    private List<String> rarities = new ArrayList<>();
    private Map<String, CrateTierRules> tiers = Collections.emptyMap();

    private List<LootEntry> items = Collections.emptyList();
    private JsonObject meta = new JsonObject();

    public int schema() {
        return schema;
    }

    public String profile() {
        return profile == null ? "" : profile;
    }

    public List<String> rarities() {
        return rarities == null ? Collections.emptyList() : rarities;
    }

    public Map<String, CrateTierRules> tiers() {
        return tiers == null ? Collections.emptyMap() : tiers;
    }

    public List<LootEntry> items() {
        return items == null ? Collections.emptyList() : items;
    }

    public Optional<CrateTierRules> tier(String rarity) {
        return Optional.ofNullable(tiers().get(rarity));
    }

    public JsonObject meta() {
        return meta == null ? new JsonObject() : meta;
    }

    /**
     * Prefers last_modified_by and falls back to created_by, each only when it is a JSON object;
     * otherwise the result is null.
     */
    public ChangeAuthor lastModifiedBy() {
        JsonObject value = meta();

        if (value.has("last_modified_by") && value.get("last_modified_by").isJsonObject()) {
            return ChangeAuthor.fromJson(value.getAsJsonObject("last_modified_by"));
        }

        if (value.has("created_by") && value.get("created_by").isJsonObject()) {
            return ChangeAuthor.fromJson(value.getAsJsonObject("created_by"));
        }

        return null;
    }
}
