/*
 * Holds one crate preset as Gson reads and writes it, with each getter filling in a fallback when
 * a field is null (and, for several fields, blank), so files with missing keys still yield usable
 * values. The mode falls back on the tier, and simpleMode checks both, so a preset whose tier is
 * "simple" acts as simple even with an empty mode. Authorship is kept inside the free-form meta
 * object under created_by and last_modified_by, which setLastModifiedBy writes and lastModifiedBy
 * reads back.
 */
package cytetia.preset;

import cytetia.history.ChangeAuthor;
import cytetia.loot.SimpleLootSettings;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class CratePreset {
    /**
     * These initialisers are the defaults for the no-arg constructor; an explicit JSON null still
     * leaves a field null, which is why the getters guard again.
     */
    private String id = "";
    private String displayName = "";
    private String description = "";
    private String icon = "minecraft:chest";
    private String mode = "";
    private String profile = "default";
    private String tier = "common";
    private String color = "#808080";
    /**
     * The JSON key is simple_settings; when the key is absent this stays null and simpleSettings()
     * hands out defaults instead.
     */
    @SerializedName("simple_settings")
    private SimpleLootSettings simpleSettings;
    private JsonObject meta = new JsonObject();

    public CratePreset() {
    }

    public CratePreset(String id, String displayName, String profile, String tier, String color) {
        this.id = id;
        this.displayName = displayName;
        this.profile = profile;
        this.tier = tier;
        this.color = color;
    }

    public String id() {
        return id == null ? "" : id;
    }

    public String displayName() {
        // A null or blank display name falls back to the id, so a file holding only id "rare_x"
        // shows as rare_x.
        return displayName == null || displayName.isBlank() ? id() : displayName;
    }

    public String description() {
        return description == null ? "" : description;
    }

    public String icon() {
        return icon == null || icon.isBlank() ? "minecraft:chest" : icon;
    }

    public String mode() {
        if (mode == null || mode.isBlank()) {
            // With no mode set, a tier of "simple" in any case gives "simple" and any other tier
            // gives "balanced".
            return "simple".equalsIgnoreCase(tier()) ? "simple" : "balanced";
        }
        return mode;
    }

    public String profile() {
        return profile == null ? "default" : profile;
    }

    public String tier() {
        return tier == null ? "common" : tier;
    }

    public String color() {
        return color == null || color.isBlank() ? "#808080" : color;
    }

    public JsonObject meta() {
        return meta == null ? new JsonObject() : meta;
    }

    public SimpleLootSettings simpleSettings() {
        // Stored settings are merged with defaults on each call rather than returned as stored.
        return simpleSettings == null ? SimpleLootSettings.defaults() : simpleSettings.mergedWithDefaults();
    }

    public boolean simpleMode() {
        return "simple".equalsIgnoreCase(mode()) || "simple".equalsIgnoreCase(tier());
    }

    public ChangeAuthor lastModifiedBy() {
        JsonObject meta = meta();
        // Returns null when the key is absent or holds anything other than a JSON object.
        if (!meta.has("last_modified_by") || !meta.get("last_modified_by").isJsonObject()) {
            return null;
        }
        return ChangeAuthor.fromJson(meta.getAsJsonObject("last_modified_by"));
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSimpleSettings(SimpleLootSettings simpleSettings) {
        this.simpleSettings = simpleSettings;
    }

    /**
     * created_by is written only the first time, so it keeps the first author while
     * last_modified_by is replaced on each call; author must not be null. Assigning meta back
     * keeps the fresh object that meta() creates when the field was null.
     */
    public void setLastModifiedBy(ChangeAuthor author) {
        JsonObject meta = meta();
        if (!meta.has("created_by")) {
            meta.add("created_by", author.toProfileJson());
        }
        meta.add("last_modified_by", author.toProfileJson());
        this.meta = meta;
    }
}
