/*
 * Repairs an old default loot profile, held as a Gson tree, whose items were almost all left at
 * common rarity. needsRepair decides from item counts and a meta revision stamp whether the tree
 * qualifies. apply then rates each item again by its id and embedded NBT through classify and its
 * gun, ammo and attachment helpers, resets each item's weight from LootItemClassifier, and
 * overwrites the rarity tables of the tiers already present. Finally it stamps meta so the same
 * tree is not repaired twice, and it edits the given object in place.
 */
package cytetia.config;

import cytetia.loot.LootItemClassifier;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

final class LegacyDefaultProfileBalanceRepair {
    /**
     * Written to meta.cytetia_balance_revision after a repair; needsRepair skips any tree whose
     * stamp is already at least this value, so raising it makes previously repaired trees qualify
     * again.
     */
    private static final int REVISION = 1;

    private LegacyDefaultProfileBalanceRepair() {}

    /**
     * Returns false and leaves root untouched unless needsRepair accepts it. Array entries that
     * are not JSON objects are skipped. The group is forced to attachment before classify runs so
     * the stored group and the new rarity agree, and the weight is derived from the new rarity
     * rather than kept.
     */
    static boolean apply(JsonObject root) {
        if (!needsRepair(root)) {
            return false;
        }
        for (JsonElement element : root.getAsJsonArray("items")) {
            if (!element.isJsonObject()) continue;
            JsonObject obj = element.getAsJsonObject();
            String id = jsonString(obj, "id");
            String nbt = jsonString(obj, "nbt");
            String group = jsonString(obj, "group");
            String oldRarity = jsonString(obj, "rarity");
            if (nbtHasKey(nbt, "AttachmentId")) {
                obj.addProperty("group", "attachment");
                group = "attachment";
            }
            String rarity = classify(id, nbt, group, oldRarity);
            obj.addProperty("rarity", rarity);
            obj.addProperty("weight", LootItemClassifier.defaultWeight(rarity));
        }
        applyTierTables(root);
        // An existing meta object is reused so its other entries survive; a missing or non-object
        // meta is replaced by a fresh one.
        JsonObject meta = root.has("meta") && root.get("meta").isJsonObject() ? root.getAsJsonObject("meta") : new JsonObject();
        root.add("meta", meta);
        meta.addProperty("cytetia_balance_revision", REVISION);
        meta.addProperty("cytetia_balance_migration", "0.4.5");
        return true;
    }

    /**
     * Accepts only a tree whose profile is default (case-insensitive) and whose items array has at
     * least 100 entries. Its revision stamp must be absent or below REVISION, and it must hold no
     * uncommon, rare or legendary items. At least 90% of entries must be common, with at least 10
     * tacz guns, 3 ammo and 3 attachments carrying their id keys. Epic and mythic items are not
     * counted and do not block a repair.
     */
    static boolean needsRepair(JsonObject root) {
        if (root == null || !"default".equals(jsonString(root, "profile")) || !root.has("items") || !root.get("items").isJsonArray()) return false;
        JsonObject meta = root.has("meta") && root.get("meta").isJsonObject() ? root.getAsJsonObject("meta") : null;
        if (meta != null && jsonInt(meta, "cytetia_balance_revision", 0) >= REVISION) return false;
        JsonArray items = root.getAsJsonArray("items");
        if (items.size() < 100) return false;
        // total counts every array entry, including non-objects, so those entries lower the common
        // share: with 120 entries at least 108 must be common.
        int total = items.size(), common = 0, uncommon = 0, rare = 0, legendary = 0;
        int gunIds = 0, ammoIds = 0, attachmentIds = 0;
        for (JsonElement element : items) {
            if (!element.isJsonObject()) continue;
            JsonObject obj = element.getAsJsonObject();
            String id = jsonString(obj, "id");
            String nbt = jsonString(obj, "nbt");
            if ("tacz:modern_kinetic_gun".equals(id) && nbtHasKey(nbt, "GunId")) gunIds++;
            if ("tacz:ammo".equals(id) && nbtHasKey(nbt, "AmmoId")) ammoIds++;
            if ("tacz:attachment".equals(id) && nbtHasKey(nbt, "AttachmentId")) attachmentIds++;
            String rarity = jsonString(obj, "rarity");
            // jsonString returns "" rather than null, so this switch cannot fail on a missing
            // rarity; unknown values fall through uncounted.
            switch (rarity) {
                case "common" -> common++;
                case "uncommon" -> uncommon++;
                case "rare" -> rare++;
                case "legendary" -> legendary++;
            }
        }
        return uncommon == 0 && rare == 0 && legendary == 0 && common >= total * 0.90 && gunIds >= 10 && ammoIds >= 3 && attachmentIds >= 3;
    }

    /**
     * The first matching check wins: an existing mythic rarity is kept, then attachment, ammo and
     * gun NBT ids are tried in that order. An item carrying both AttachmentId and GunId is
     * therefore rated as an attachment. Remaining items are rated by id prefix, and anything
     * unmatched is common.
     */
    static String classify(String id, String nbt, String group, String oldRarity) {
        String normalizedId = normalize(id);
        String normalizedNbt = normalize(nbt);
        String normalizedRarity = normalize(oldRarity);
        String normalizedGroup = normalize(group);

        if ("mythic".equals(normalizedRarity)) return "mythic";
        if (nbtHasKey(normalizedNbt, "AttachmentId") || "attachment".equals(normalizedGroup)) return classifyAttachment(nbt);
        if (nbtHasKey(normalizedNbt, "AmmoId")) return classifyAmmo(nbt);
        if (nbtHasKey(normalizedNbt, "GunId")) return classifyGun(nbt);

        if (normalizedId.startsWith("minecraft:netherite_")) return "legendary";
        if (normalizedId.startsWith("minecraft:diamond_")) return "rare";
        if ("minecraft:enchanted_golden_apple".equals(normalizedId)) return "legendary";
        if ("minecraft:golden_apple".equals(normalizedId)) return "rare";

        // lrarmor ids matching none of these names fall through to the final common.
        if (normalizedId.startsWith("lrarmor:")) {
            if (containsAny(normalizedId, "defender")) return "epic";
            if (containsAny(normalizedId, "attacker", "joker")) return "rare";
            if (containsAny(normalizedId, "armored_chemical")) return "uncommon";
        }

        if (normalizedId.startsWith("lrtactical:throwable")) {
            // The smoke and flash test searches the whole NBT string, not a single key; a
            // throwable without such text is uncommon.
            if (containsAny(normalizedNbt, "smoke", "flash")) return "common";
            return "uncommon";
        }

        return "common";
    }

    /**
     * Lists run from highest to lowest rarity with substring matching, so the first list
     * containing part of the id decides. A GunId of tacz:m107 hits m107 and returns legendary; an
     * id matching no list is common.
     */
    private static String classifyGun(String nbt) {
        String gunId = nbtValue(nbt, "GunId");
        if (containsAny(gunId, "minigun")) return "mythic";
        if (containsAny(gunId, "m107", "m95", "timeless50", "m200", "axmc", "nitro_505", "ai_awp", "ai_awm")) return "legendary";
        if (containsAny(gunId, "m202", "rpg7", "fn_evolys", "mg42", "m249", "ultimax", "aa12", "spas_12", "ash12", "gauss")) return "epic";
        if (containsAny(gunId, "m700", "kar98", "spr15", "springfield", "scar_h", "hk_g3", "fn_fal", "mk14", "mdr_308", "sa58", "rfb", "ak200", "ngsw", "db_long", "deagle")) return "rare";
        if (containsAny(gunId, "ak47", "ak12", "aug", "m4a1", "hk416", "m16", "mcx", "mdr_223", "famas", "g36", "scar_l", "p90", "mp7", "vector", "pp19", "qbz", "ump", "rpk", "type_81", "sg553", "mk47")) return "uncommon";
        return "common";
    }

    /**
     * Same substring scheme as classifyGun: an AmmoId containing 50bmg is rare, one containing
     * 40mm is epic.
     */
    private static String classifyAmmo(String nbt) {
        String ammoId = nbtValue(nbt, "AmmoId");
        if (containsAny(ammoId, "40mm")) return "epic";
        if (containsAny(ammoId, "rpg_rocket", "50bmg", "2mm_ec", "fusion_cell", "m993")) return "rare";
        if (containsAny(ammoId, "338", "30_06", "45_70", "500mag", "68x51", "792x57")) return "uncommon";
        return "common";
    }

    private static String classifyAttachment(String nbt) {
        String attachmentId = nbtValue(nbt, "AttachmentId");
        if (containsAny(attachmentId, "ammo_mod_he")) return "epic";
        // sniper_extended_mag sits in this earlier list so it is rated rare before the broader
        // extended_mag match below could rate it uncommon.
        if (containsAny(attachmentId, "scope_", "muzzle_silencer", "sniper_extended_mag", "ammo_mod_fmj", "ammo_mod_hp", "ammo_mod_i", "ammo_mod_slug", "golden_long_barrel")) return "rare";
        if (containsAny(attachmentId, "extended_mag", "muzzle_", "laser", "stock_", "grip_")) return "uncommon";
        return "common";
    }

    /**
     * Only tiers already present as objects are touched; missing tiers are not created. Each
     * weight set sums to 100, for example common 77+18+4+1. The last argument is the minimum roll
     * count, enforced only for the three highest tiers.
     */
    private static void applyTierTables(JsonObject root) {
        if (!root.has("tiers") || !root.get("tiers").isJsonObject()) return;
        JsonObject tiers = root.getAsJsonObject("tiers");
        applyTier(tiers, "common", weightsFor(77, 18, 4, 1, 0, 0), capsFor(1, 0, 0), 0);
        applyTier(tiers, "uncommon", weightsFor(45, 38, 14, 3, 0, 0), capsFor(1, 0, 0), 0);
        applyTier(tiers, "rare", weightsFor(22, 38, 28, 10, 2, 0), capsFor(1, 1, 0), 0);
        applyTier(tiers, "epic", weightsFor(8, 24, 40, 22, 5, 1), capsFor(2, 1, 1), 0);
        applyTier(tiers, "legendary", weightsFor(2, 10, 35, 33, 17, 3), capsFor(2, 2, 1), 9);
        applyTier(tiers, "airdrop", weightsFor(0, 5, 28, 42, 21, 4), capsFor(3, 2, 1), 9);
        applyTier(tiers, "mythic", weightsFor(0, 3, 12, 35, 38, 12), capsFor(3, 3, 1), 9);
    }

    private static Map<String, Integer> weightsFor(int common, int uncommon, int rare, int epic, int legendary, int mythic) {
        return Map.of("common", common, "uncommon", uncommon, "rare", rare, "epic", epic, "legendary", legendary, "mythic", mythic);
    }

    private static Map<String, Integer> capsFor(int epic, int legendary, int mythic) {
        return Map.of("epic", epic, "legendary", legendary, "mythic", mythic);
    }

    /**
     * rarity_weights and rarity_caps are replaced whole, dropping any keys they held before. When
     * minRolls is positive and rolls is an object, min is raised to minRolls and max to at least
     * the new min: rolls {min 4, max 6} with minRolls 9 become {min 9, max 9}.
     */
    private static void applyTier(JsonObject tiers, String tier, Map<String, Integer> weights, Map<String, Integer> caps, int minRolls) {
        if (!tiers.has(tier) || !tiers.get(tier).isJsonObject()) return;
        JsonObject body = tiers.getAsJsonObject(tier);
        JsonObject weightsJson = new JsonObject();
        weights.forEach(weightsJson::addProperty);
        body.add("rarity_weights", weightsJson);
        JsonObject capsJson = new JsonObject();
        caps.forEach(capsJson::addProperty);
        body.add("rarity_caps", capsJson);
        if (minRolls > 0 && body.has("rolls") && body.get("rolls").isJsonObject()) {
            JsonObject rolls = body.getAsJsonObject("rolls");
            if (jsonInt(rolls, "min", 0) < minRolls) rolls.addProperty("min", minRolls);
            if (jsonInt(rolls, "max", 0) < jsonInt(rolls, "min", minRolls)) rolls.addProperty("max", jsonInt(rolls, "min", minRolls));
        }
    }

    /**
     * A key present with a blank value counts as absent.
     */
    private static boolean nbtHasKey(String tag, String key) {
        return !nbtValue(tag, key).isBlank();
    }

    /**
     * Keys match case-insensitively and the value comes back trimmed and lower-cased; a null,
     * unparsable or keyless tag yields "" because every exception is swallowed.
     */
    private static String nbtValue(String tag, String wanted) {
        try {
            CompoundTag nbt = TagParser.m_129359_(tag == null ? "" : tag);
            for (String key : nbt.m_128431_()) {
                if (key.equalsIgnoreCase(wanted)) return normalize(nbt.m_128461_(key));
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    private static boolean containsAny(String text, String... needles) {
        text = normalize(text);
        for (String needle : needles) if (text.contains(normalize(needle))) return true;
        return false;
    }

    /**
     * Only primitive values are read, and they come back normalized; missing, non-primitive or
     * unreadable entries give "".
     */
    private static String jsonString(JsonObject obj, String key) {
        try {
            return obj.has(key) && obj.get(key).isJsonPrimitive() ? normalize(obj.get(key).getAsString()) : "";
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Returns fallback when the key is absent, the value is not a primitive, or getAsInt throws.
     */
    private static int jsonInt(JsonObject obj, String key, int fallback) {
        try {
            return obj.has(key) && obj.get(key).isJsonPrimitive() ? obj.get(key).getAsInt() : fallback;
        } catch (Exception ex) {
            return fallback;
        }
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
