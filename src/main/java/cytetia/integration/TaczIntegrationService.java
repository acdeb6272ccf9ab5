/*
 * Classifies item ids and SNBT strings as TACZ guns, ammo and attachments, and works out which
 * ammo a gun should be paired with. Classification mixes exact base-item checks with lowercase
 * keyword matching over the id plus the raw NBT text. Ids are pulled from NBT by idFromNbt, which
 * searches the parsed tag tree and falls back to a text scan. resolveAmmo tries a user mapping
 * file first, then the gun's own AmmoId, the TACZ API reached by reflection, a built-in gun-name
 * table and finally keyword groups. The mapping file is created if absent, and its links are
 * cached per path until invalidateMappings is called.
 */
package cytetia.integration;

import cytetia.CyteTiaMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public final class TaczIntegrationService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Value treated as "no content" in GunId, AmmoId and AttachmentId; every comparison against it
     * ignores case.
     */
    private static final String EMPTY_ID = "tacz:empty";
    private static final String TACZ_GUN_ITEM = "tacz:modern_kinetic_gun";
    private static final String TACZ_AMMO_ITEM = "tacz:ammo";
    private static final String TACZ_AMMO_BOX_ITEM = "tacz:ammo_box";
    private static final String TACZ_ATTACHMENT_ITEM = "tacz:attachment";
    /**
     * Path the cached links were read from. It and cachedManualLinks are only touched inside
     * synchronized methods, and a null in either forces a reload.
     */
    private static Path cachedManualPath;
    private static JsonArray cachedManualLinks;

    private TaczIntegrationService() {
    }

    /**
     * Loose test on the id alone: the tacz namespace, a tacz_ path prefix, or a kinetic gun or
     * ammo path in any namespace. Null gives false. For example, "othermod:tacz_rifle" passes via
     * ":tacz_".
     */
    public static boolean isTaczItem(String itemId) {
        if (itemId == null) {
            return false;
        }
        String value = itemId.toLowerCase(Locale.ROOT);
        return value.startsWith("tacz:") || value.contains(":tacz_") || value.contains(":modern_kinetic_gun") || value.contains(":modern_kinetic_ammo");
    }

    /**
     * Exact, case-insensitive match on the generic gun item; null is mapped to "" so it never
     * matches.
     */
    private static boolean isTaczBaseGunItem(String itemId) {
        return TACZ_GUN_ITEM.equalsIgnoreCase(itemId == null ? "" : itemId);
    }

    private static boolean isTaczBaseAmmoItem(String itemId) {
        String value = itemId == null ? "" : itemId;
        return TACZ_AMMO_ITEM.equalsIgnoreCase(value) || TACZ_AMMO_BOX_ITEM.equalsIgnoreCase(value);
    }

    private static boolean isTaczBaseAttachmentItem(String itemId) {
        return TACZ_ATTACHMENT_ITEM.equalsIgnoreCase(itemId == null ? "" : itemId);
    }

    /**
     * True for any TACZ-looking id unless its NBT marks it as an empty gun, empty ammo or empty
     * attachment. For example, tacz:modern_kinetic_gun with no NBT is excluded because its gun id
     * is blank.
     */
    public static boolean isTaczContent(String itemId, String nbt) {
        return isTaczItem(itemId) && !isEmptyTaczGun(itemId, nbt) && !isEmptyTaczAmmo(itemId, nbt) && !isEmptyTaczAttachment(itemId, nbt);
    }

    /**
     * The generic gun item counts only with a real GunId, while other items fall back to the
     * keyword test. For example, tacz:modern_kinetic_gun with {GunId:"tacz:ak47"} gives true, but
     * with {GunId:"tacz:empty"} it gives false.
     */
    public static boolean isTaczWeapon(String itemId, String nbt) {
        if (isTaczBaseGunItem(itemId)) {
            String gunId = gunId(itemId, nbt);
            return !gunId.isBlank() && !EMPTY_ID.equalsIgnoreCase(gunId);
        }
        return isTaczWeaponCandidate(itemId, nbt) && !isEmptyTaczGun(itemId, nbt);
    }

    /**
     * Keyword heuristic over the id and raw NBT text together. Non-TACZ ids qualify only if the
     * text mentions gunid or gun_id. The substring "gun" alone already covers
     * tacz:modern_kinetic_gun and any gunid key.
     */
    public static boolean isTaczWeaponCandidate(String itemId, String nbt) {
        String value = (itemId + " " + (nbt == null ? "" : nbt)).toLowerCase(Locale.ROOT);
        if (!isTaczItem(itemId) && !value.contains("gunid") && !value.contains("gun_id")) {
            return false;
        }
        return value.contains("gun") || value.contains("weapon") || value.contains("rifle") || value.contains("pistol")
            || value.contains("shotgun") || value.contains("sniper") || value.contains("gunid") || value.contains("gun_id");
    }

    /**
     * Applies only to gun candidates or the generic gun item. A blank GunId counts as empty only
     * on the generic gun item, while tacz:empty, parsed or found in the raw text in any of three
     * quoting styles, counts for any candidate.
     */
    public static boolean isEmptyTaczGun(String itemId, String nbt) {
        if (!isTaczWeaponCandidate(itemId, nbt) && !isTaczBaseGunItem(itemId)) {
            return false;
        }
        String gunId = gunId(itemId, nbt);
        String value = (itemId + " " + (nbt == null ? "" : nbt)).toLowerCase(Locale.ROOT);
        return (isTaczBaseGunItem(itemId) && gunId.isBlank()) || EMPTY_ID.equalsIgnoreCase(gunId) || value.contains("gunid:\"tacz:empty\"")
            || value.contains("gunid:'tacz:empty'") || value.contains("gunid:tacz:empty");
    }

    /**
     * Id-only check with empty NBT; for the two base ammo items that means a blank AmmoId and so
     * false.
     */
    public static boolean isTaczAmmo(String itemId) {
        return isTaczAmmo(itemId, "");
    }

    public static boolean isTaczAmmo(String itemId, String nbt) {
        // Guns are excluded first, so a live weapon never counts as ammo, while an empty-gun
        // candidate can still fall through to the ammo tests.
        if (isTaczBaseGunItem(itemId) || (isTaczWeaponCandidate(itemId, nbt) && !isEmptyTaczGun(itemId, nbt))) {
            return false;
        }
        // Base ammo and ammo box items need a real AmmoId. For example, tacz:ammo with
        // {AmmoId:"tacz:9mm"} is true, and with no NBT it is false.
        if (isTaczBaseAmmoItem(itemId)) {
            String ammoId = ammoId(itemId, nbt);
            return !ammoId.isBlank() && !EMPTY_ID.equalsIgnoreCase(ammoId);
        }
        String value = (itemId + " " + (nbt == null ? "" : nbt)).toLowerCase(Locale.ROOT);
        // Other items must look like TACZ or carry an ammoid or ammo_id key in their NBT text
        // before the keyword match runs.
        if (!isTaczItem(itemId) && !value.contains("ammoid") && !value.contains("ammo_id")) {
            return false;
        }
        if (isEmptyTaczAmmo(itemId, nbt)) {
            return false;
        }
        return value.contains("ammo") || value.contains("ammoid") || value.contains("ammo_id") || value.contains("bullet")
            || value.contains("round") || value.contains("cartridge") || value.contains("shell");
    }

    /**
     * A blank AmmoId counts as empty only on the two base ammo items. Any TACZ-looking item whose
     * AmmoId is tacz:empty, or whose text contains it in one of three quoting styles, is also
     * empty.
     */
    public static boolean isEmptyTaczAmmo(String itemId, String nbt) {
        if (!isTaczItem(itemId) && !isTaczBaseAmmoItem(itemId)) {
            return false;
        }
        String ammoId = ammoId(itemId, nbt);
        String value = (itemId + " " + (nbt == null ? "" : nbt)).toLowerCase(Locale.ROOT);
        return (isTaczBaseAmmoItem(itemId) && ammoId.isBlank()) || EMPTY_ID.equalsIgnoreCase(ammoId) || value.contains("ammoid:\"tacz:empty\"")
            || value.contains("ammoid:'tacz:empty'") || value.contains("ammoid:tacz:empty");
    }

    /**
     * Only the generic attachment item can qualify, and only with a non-blank AttachmentId other
     * than tacz:empty.
     */
    public static boolean isTaczAttachment(String itemId, String nbt) {
        if (!isTaczBaseAttachmentItem(itemId)) {
            return false;
        }
        String attachmentId = attachmentId(itemId, nbt);
        return !attachmentId.isBlank() && !EMPTY_ID.equalsIgnoreCase(attachmentId);
    }

    /**
     * For the generic attachment item, a missing AttachmentId is treated as empty, just like an
     * explicit tacz:empty.
     */
    public static boolean isEmptyTaczAttachment(String itemId, String nbt) {
        if (!isTaczBaseAttachmentItem(itemId)) {
            return false;
        }
        String attachmentId = attachmentId(itemId, nbt);
        String value = (itemId + " " + (nbt == null ? "" : nbt)).toLowerCase(Locale.ROOT);
        return attachmentId.isBlank() || EMPTY_ID.equalsIgnoreCase(attachmentId) || value.contains("attachmentid:\"tacz:empty\"")
            || value.contains("attachmentid:'tacz:empty'") || value.contains("attachmentid:tacz:empty");
    }

    /**
     * Returns a result rather than throwing. weapon=false means the item was not recognised,
     * invalidEmptyGun=true means a gun with empty data, and otherwise the group and item describe
     * the ammo. ammoGroups and ammoItems are the caller's configured names and may be null.
     */
    public static AmmoResolution resolveAmmo(String weaponItemId, String nbt, Collection<String> ammoGroups, Collection<String> ammoItems) {
        if (!isTaczWeaponCandidate(weaponItemId, nbt)) {
            return new AmmoResolution(false, false, "", "", "", "", "Selected item is not a detectable TACZ weapon");
        }
        String gunId = gunId(weaponItemId, nbt);
        if (isEmptyTaczGun(weaponItemId, nbt)) {
            return new AmmoResolution(true, true, gunId, "", "", "", "Invalid/empty TACZ gun data: " + EMPTY_ID);
        }
        // A usable manual link wins outright; the heuristics below run only when no link matched
        // or the first matching link was rejected.
        Optional<AmmoResolution> manual = resolveManualMapping(weaponItemId, gunId, ammoGroups, ammoItems);
        if (manual.isPresent()) {
            return manual.get();
        }
        // suggestedAmmoGroup always returns a non-blank constant group name, so the final return
        // always carries a group even when no ammo item is known.
        String group = suggestedAmmoGroup(weaponItemId, nbt);
        AmmoCandidate suggestion = suggestedAmmoCandidate(weaponItemId, nbt).orElse(new AmmoCandidate("", ""));
        // A guessed group is trusted on its own only if the caller lists it. With no item and no
        // listed group, the result reports nothing found and leaves the group blank.
        boolean hasGroup = ammoGroups != null && ammoGroups.contains(group);
        if (suggestion.item().isBlank() && !hasGroup) {
            return new AmmoResolution(true, false, gunId, "", "", "", "No valid TACZ ammo found. Add ammo to whitelist or mapping.");
        }
        return new AmmoResolution(true, false, gunId, group, suggestion.item(), suggestion.nbt(),
            suggestion.item().isBlank() ? "Suggested ammo group: " + group : "Suggested ammo: " + suggestion.item());
    }

    /**
     * Tries four spellings of the key, matched ignoring case by findId and checked in this order
     * by scanId.
     */
    public static String gunId(String itemId, String nbt) {
        return idFromNbt(nbt, "GunId", "GunID", "gun_id", "gunId");
    }

    public static String ammoId(String itemId, String nbt) {
        return idFromNbt(nbt, "AmmoId", "AmmoID", "ammo_id", "ammoId");
    }

    public static String attachmentId(String itemId, String nbt) {
        return idFromNbt(nbt, "AttachmentId", "AttachmentID", "attachment_id", "attachmentId");
    }

    /**
     * An ammo id known for the weapon (from NBT, the TACZ API or the name table) is classified as
     * if it were a tacz:ammo stack. For example, tacz:9mm becomes {AmmoId:"tacz:9mm"}, which
     * contains "9mm" and yields tacz_ammo_9mm.
     */
    public static String suggestedAmmoGroup(String weaponItemId, String nbt) {
        String exactAmmoId = ammoIdForWeapon(weaponItemId, nbt);
        if (!exactAmmoId.isBlank()) {
            return resolveAmmoGroupForAmmo(TACZ_AMMO_ITEM, "{AmmoId:\"" + escapeNbtString(exactAmmoId) + "\"}");
        }
        // Reached only when no ammo id could be found. The checks run in order and the first hit
        // wins, so a text containing both "762" and "556" lands in tacz_ammo_762.
        String value = (weaponItemId + " " + gunId(weaponItemId, nbt) + " " + (nbt == null ? "" : nbt)).toLowerCase(Locale.ROOT);
        if (containsAny(value, "7_62", "762", "7.62", "ak47", "akm", "x39")) {
            return "tacz_ammo_762";
        }
        if (containsAny(value, "5_56", "556", "5.56", "m4", "m16", "scar")) {
            return "tacz_ammo_556";
        }
        if (containsAny(value, "9mm", "9_mm", "9x19", "glock", "mp5")) {
            return "tacz_ammo_9mm";
        }
        if (containsAny(value, "12g", "12_gauge", "shotgun", "shell")) {
            return "tacz_ammo_12g";
        }
        if (containsAny(value, "308", "7_62x51", "7.62x51", "sniper")) {
            return "tacz_ammo_sniper";
        }
        return "tacz_ammo_other";
    }

    /**
     * Groups an ammo stack by keywords in its id, its AmmoId and its raw NBT, checking 9mm first,
     * unlike the weapon path. For example, tacz:ammo with {AmmoId:"tacz:556x45"} contains "556"
     * and returns tacz_ammo_556.
     */
    public static String resolveAmmoGroupForAmmo(String ammoItemId, String ammoNbt) {
        String value = (ammoItemId + " " + ammoId(ammoItemId, ammoNbt) + " " + (ammoNbt == null ? "" : ammoNbt)).toLowerCase(Locale.ROOT);
        if (containsAny(value, "9mm", "9_mm", "9x19")) {
            return "tacz_ammo_9mm";
        }
        if (containsAny(value, "5_56", "556", "5.56")) {
            return "tacz_ammo_556";
        }
        if (containsAny(value, "7_62", "762", "7.62", "x39")) {
            return "tacz_ammo_762";
        }
        if (containsAny(value, "12g", "12_gauge", "shotgun", "shell")) {
            return "tacz_ammo_12g";
        }
        if (containsAny(value, "308", "7_62x51", "7.62x51", "sniper")) {
            return "tacz_ammo_sniper";
        }
        if (value.contains("shell")) {
            return "tacz_ammo_shell";
        }
        return "tacz_ammo_other";
    }

    /**
     * Only the item id is returned; the suggested stack's NBT is dropped.
     */
    public static Optional<String> suggestedAmmoItem(String weaponItemId, String nbt) {
        return suggestedAmmoCandidate(weaponItemId, nbt).map(AmmoCandidate::item);
    }

    /**
     * Prefers the single ammo item with an AmmoId tag, then the ammo box with AmmoId and a count
     * of 64. Each is offered only if it is registered, so with neither item registered the result
     * is empty.
     */
    private static Optional<AmmoCandidate> suggestedAmmoCandidate(String weaponItemId, String nbt) {
        String ammoId = ammoIdForWeapon(weaponItemId, nbt);
        if (ammoId.isBlank() || EMPTY_ID.equalsIgnoreCase(ammoId)) {
            return Optional.empty();
        }
        if (registryHasItem(TACZ_AMMO_ITEM)) {
            return Optional.of(new AmmoCandidate(TACZ_AMMO_ITEM, "{AmmoId:\"" + escapeNbtString(ammoId) + "\"}"));
        }
        if (registryHasItem(TACZ_AMMO_BOX_ITEM)) {
            return Optional.of(new AmmoCandidate(TACZ_AMMO_BOX_ITEM, "{AmmoId:\"" + escapeNbtString(ammoId) + "\",AmmoCount:64}"));
        }
        return Optional.empty();
    }

    /**
     * The weapon's own AmmoId, if real, beats everything. Otherwise a real gun id is needed to ask
     * the TACZ API and then the name table; a blank or empty gun id gives "".
     */
    private static String ammoIdForWeapon(String weaponItemId, String weaponNbt) {
        String explicit = ammoId(weaponItemId, weaponNbt);
        if (!explicit.isBlank() && !EMPTY_ID.equalsIgnoreCase(explicit)) {
            return explicit;
        }
        String gunId = gunId(weaponItemId, weaponNbt);
        if (gunId.isBlank() || EMPTY_ID.equalsIgnoreCase(gunId)) {
            return "";
        }
        return ammoIdFromTaczApi(gunId).orElseGet(() -> fallbackAmmoIdForGun(gunId));
    }

    // Looks up the gun's ammo through the TACZ API via reflection, so TACZ stays an optional dependency.
    private static Optional<String> ammoIdFromTaczApi(String gunId) {
        try {
            // The class is loaded without initialization through the context class loader. Because
            // Throwable is caught below, a missing class, an absent method or a malformed gun id
            // all end as Optional.empty.
            Class<?> apiClass = Class.forName("com.tacz.guns.api.TimelessAPI", false, Thread.currentThread().getContextClassLoader());
            Method getIndex = apiClass.getMethod("getCommonGunIndex", ResourceLocation.class);
            Object optionalIndex = getIndex.invoke(null, new ResourceLocation(gunId));
            // Any result other than a non-empty Optional means the gun index was not found.
            if (!(optionalIndex instanceof Optional<?> index) || index.isEmpty()) {
                return Optional.empty();
            }
            Object data = index.get().getClass().getMethod("getGunData").invoke(index.get());
            Object ammoId = data.getClass().getMethod("getAmmoId").invoke(data);
            // A ResourceLocation is rendered as namespace:path; any other non-null value falls
            // back to its toString.
            if (ammoId instanceof ResourceLocation location) {
                return Optional.of(location.toString());
            }
            return ammoId == null ? Optional.empty() : Optional.of(ammoId.toString());
        } catch (Throwable throwable) {
            return Optional.empty();
        }
    }

    /**
     * Escapes backslashes first, then double quotes, so the value can sit inside a double-quoted
     * SNBT string. For example, a"b becomes a\"b. Null gives "".
     */
    private static String escapeNbtString(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Name-based guess used when the TACZ API gives nothing. Groups are checked in order and the
     * first substring hit wins: tacz:hk416_a5 contains "hk416" and maps to tacz:556x45, and an
     * unmatched name gives "".
     */
    private static String fallbackAmmoIdForGun(String gunId) {
        String value = gunId == null ? "" : gunId.toLowerCase(Locale.ROOT);
        if (containsAny(value, "ak47", "akm", "rpk", "sks", "762x39", "7_62x39")) {
            return "tacz:762x39";
        }
        if (containsAny(value, "m4", "m16", "scar_l", "hk416", "m249", "556", "5_56", "556x45")) {
            return "tacz:556x45";
        }
        if (containsAny(value, "glock", "mp5", "uzi", "vector", "9mm", "9x19")) {
            return "tacz:9mm";
        }
        if (containsAny(value, "shotgun", "db_short", "aa12", "12g", "12_gauge")) {
            return "tacz:12g";
        }
        if (containsAny(value, "awp", "m700", "308", "762x51", "7_62x51")) {
            return "tacz:308";
        }
        return "";
    }

    /**
     * Fixed entry with min 2 and max 4; the group is stored as given.
     */
    public static JsonObject linkedGroupJson(String group) {
        JsonObject json = new JsonObject();
        json.addProperty("group", group);
        json.addProperty("min", 2);
        json.addProperty("max", 4);
        return json;
    }

    public static JsonObject ammoEntryJson(String itemId, String group) {
        return ammoEntryJson(itemId, group, "");
    }

    /**
     * Entry with common rarity, weight 40 and count 16 to 64. When the NBT describes empty TACZ
     * ammo, the whole entry is replaced by an empty JSON object, so the caller gets no id field at
     * all.
     */
    public static JsonObject ammoEntryJson(String itemId, String group, String nbt) {
        JsonObject json = new JsonObject();
        json.addProperty("id", itemId);
        json.addProperty("rarity", "common");
        json.addProperty("group", group);
        json.addProperty("weight", 40);
        JsonObject count = new JsonObject();
        count.addProperty("min", 16);
        count.addProperty("max", 64);
        json.add("count", count);
        if (nbt != null && !nbt.isBlank()) {
            if (isEmptyTaczAmmo(itemId, nbt)) {
                return new JsonObject();
            }
            json.addProperty("nbt", nbt);
        }
        return json;
    }

    /**
     * Resolves with empty group and item sets, so a manual link can only apply through a
     * registered item, and a heuristic result needs a registered ammo item to name one. A
     * non-weapon gives "".
     */
    public static String describeSuggestion(String itemId, String nbt) {
        AmmoResolution resolution = resolveAmmo(itemId, nbt, Set.of(), Set.of());
        if (!resolution.weapon()) {
            return "";
        }
        if (resolution.invalidEmptyGun()) {
            return "Invalid/empty TACZ gun data";
        }
        if (!resolution.ammoItem().isBlank()) {
            return "TACZ weapon: " + resolution.ammoGroup() + " -> " + resolution.ammoItem();
        }
        return resolution.ammoGroup().isBlank() ? resolution.message() : "TACZ weapon: " + resolution.ammoGroup();
    }

    /**
     * Walks links in file order, matching on weapon_gun_id or weapon_item_id ignoring case. The
     * first matching link decides: if it has neither a listed group nor a registered or listed
     * item, or its chosen NBT is empty ammo, the search stops with Optional.empty and later links
     * are not tried.
     */
    private static Optional<AmmoResolution> resolveManualMapping(String weaponItemId, String gunId, Collection<String> ammoGroups, Collection<String> ammoItems) {
        for (JsonElement element : manualLinks()) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject link = element.getAsJsonObject();
            String weaponGun = string(link, "weapon_gun_id");
            String weaponItem = string(link, "weapon_item_id");
            if (!matches(weaponGun, gunId) && !matches(weaponItem, weaponItemId)) {
                continue;
            }
            String group = string(link, "ammo_group");
            AmmoCandidate candidate = firstAmmoItem(link, ammoItems).orElse(new AmmoCandidate("", ""));
            boolean hasAmmoGroup = !group.isBlank() && ammoGroups != null && ammoGroups.contains(group);
            // The item is accepted if it is in the registry or in the caller's list; the group
            // must be in the caller's list.
            boolean hasAmmoItem = !candidate.item().isBlank() && (registryHasItem(candidate.item()) || ammoItems != null && ammoItems.contains(candidate.item()));
            boolean validAmmoNbt = candidate.nbt().isBlank() || !isEmptyTaczAmmo(candidate.item(), candidate.nbt());
            if ((!hasAmmoGroup && !hasAmmoItem) || !validAmmoNbt) {
                return Optional.empty();
            }
            return Optional.of(new AmmoResolution(true, false, gunId, group, candidate.item(), candidate.nbt(),
                candidate.item().isBlank() ? "Mapped ammo group: " + group : "Mapped ammo: " + candidate.item()));
        }
        return Optional.empty();
    }

    /**
     * Makes the next manualLinks call reread the file; until then, edits to the mapping file are
     * not seen.
     */
    public static synchronized void invalidateMappings() {
        cachedManualPath = null;
        cachedManualLinks = null;
    }

    /**
     * Reloads when the config path differs from the cached one or nothing is cached. A missing
     * file is first written with a schema 1 root and one sample link mapping tacz:ak47 to
     * tacz_ammo_762. Any failure, including a root that is not a JSON object, is logged and cached
     * as an empty list under the current path, so the file is not reread until invalidateMappings.
     */
    private static synchronized JsonArray manualLinks() {
        Path path = mappingPath();
        if (!path.equals(cachedManualPath) || cachedManualLinks == null) {
            try {
                Files.createDirectories(path.getParent());
                if (!Files.exists(path)) {
                    JsonObject root = new JsonObject();
                    root.addProperty("schema", 1);
                    JsonArray links = new JsonArray();
                    JsonObject sample = new JsonObject();
                    sample.addProperty("weapon_gun_id", "tacz:ak47");
                    sample.addProperty("ammo_group", "tacz_ammo_762");
                    JsonArray ammoItems = new JsonArray();
                    JsonObject ammoEntry = new JsonObject();
                    ammoEntry.addProperty("item", TACZ_AMMO_ITEM);
                    ammoEntry.addProperty("nbt", "{AmmoId:\"tacz:762x39\"}");
                    ammoItems.add(ammoEntry);
                    sample.add("ammo_items", ammoItems);
                    links.add(sample);
                    root.add("links", links);
                    try (Writer writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                        GSON.toJson(root, writer);
                    }
                }
                try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                    JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
                    // A missing or non-array links member is treated as no links.
                    cachedManualLinks = root.has("links") && root.get("links").isJsonArray() ? root.getAsJsonArray("links") : new JsonArray();
                    cachedManualPath = path;
                }
            } catch (Exception exception) {
                CyteTiaMod.LOGGER.warn("CyteTia: failed to read TACZ ammo mapping {}", path, exception);
                cachedManualPath = path;
                cachedManualLinks = new JsonArray();
            }
        }
        return cachedManualLinks;
    }

    /**
     * Resolved on every call from Forge's config directory, so the cache key follows that
     * directory.
     */
    private static Path mappingPath() {
        return FMLPaths.CONFIGDIR.get().resolve("cytetia").resolve("tacz_ammo_links.json");
    }

    /**
     * Returns the first entry that is listed by the caller or registered, and whose NBT is not
     * empty ammo. Failing that, it returns the first non-blank entry even if unregistered, leaving
     * resolveManualMapping's checks to decide.
     */
    private static Optional<AmmoCandidate> firstAmmoItem(JsonObject link, Collection<String> ammoItems) {
        if (!link.has("ammo_items") || !link.get("ammo_items").isJsonArray()) {
            return Optional.empty();
        }
        JsonArray array = link.getAsJsonArray("ammo_items");
        AmmoCandidate fallback = new AmmoCandidate("", "");
        Set<String> allowedAmmoItems = ammoItems == null ? Set.of() : new HashSet<>(ammoItems);
        for (JsonElement element : array) {
            AmmoCandidate candidate = ammoCandidate(element);
            if (candidate.item().isBlank()) {
                continue;
            }
            if (fallback.item().isBlank()) {
                fallback = candidate;
            }
            if ((allowedAmmoItems.contains(candidate.item()) || registryHasItem(candidate.item())) && !isEmptyTaczAmmo(candidate.item(), candidate.nbt())) {
                return Optional.of(candidate);
            }
        }
        return fallback.item().isBlank() ? Optional.empty() : Optional.of(fallback);
    }

    /**
     * A bare string is an item id without NBT, and an object supplies item and nbt fields.
     * Anything else gives a blank candidate, which the caller skips.
     */
    private static AmmoCandidate ammoCandidate(JsonElement element) {
        if (element.isJsonPrimitive()) {
            return new AmmoCandidate(element.getAsString(), "");
        }
        if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            return new AmmoCandidate(string(object, "item"), string(object, "nbt"));
        }
        return new AmmoCandidate("", "");
    }

    /**
     * Ids the ResourceLocation constructor rejects, such as ones with spaces or uppercase letters,
     * count as absent instead of throwing.
     */
    private static boolean registryHasItem(String itemId) {
        try {
            ResourceLocation id = new ResourceLocation(itemId);
            return ForgeRegistries.ITEMS.containsKey(id);
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Parses the SNBT with the tag parser and searches the tree. If parsing fails, or succeeds
     * without a non-blank match, the raw text is scanned instead. Null or blank input gives "".
     */
    private static String idFromNbt(String nbt, String... keys) {
        if (nbt == null || nbt.isBlank()) {
            return "";
        }
        try {
            Optional<String> found = findId(TagParser.m_129359_(nbt), keys);
            if (found.isPresent()) {
                return found.get();
            }
        } catch (Exception ignored) {
            return scanId(nbt, keys);
        }
        return scanId(nbt, keys);
    }

    /**
     * Depth-first search through compounds and lists. At each compound key, a case-insensitive key
     * match with a non-blank string form returns at once; otherwise that value's subtree is
     * searched before the next key, so a nested match under an earlier key can win.
     */
    private static Optional<String> findId(Tag tag, String... keys) {
        if (tag instanceof CompoundTag compound) {
            for (String key : compound.m_128431_()) {
                Tag value = compound.m_128423_(key);
                for (String expected : keys) {
                    if (key.equalsIgnoreCase(expected)) {
                        String asString = value == null ? "" : value.m_7916_();
                        if (!asString.isBlank()) {
                            return Optional.of(asString);
                        }
                    }
                }
                if (value != null) {
                    Optional<String> nested = findId(value, keys);
                    if (nested.isPresent()) {
                        return nested;
                    }
                }
            }
        } else if (tag instanceof ListTag list) {
            for (Tag child : list) {
                Optional<String> nested = findId(child, keys);
                if (nested.isPresent()) {
                    return nested;
                }
            }
        }
        return Optional.empty();
    }

    // Plain-text fallback for NBT strings the tag parser cannot handle.
    private static String scanId(String nbt, String... keys) {
        // The first key spelling found anywhere in the lowercased text is used, even inside a
        // longer word, and its value starts after the next colon.
        String lower = nbt.toLowerCase(Locale.ROOT);
        int keyIndex = -1;
        for (String key : keys) {
            keyIndex = lower.indexOf(key.toLowerCase(Locale.ROOT));
            if (keyIndex >= 0) {
                break;
            }
        }
        if (keyIndex < 0) {
            return "";
        }
        int colon = lower.indexOf(':', keyIndex);
        if (colon < 0 || colon + 1 >= nbt.length()) {
            return "";
        }
        String remaining = nbt.substring(colon + 1).trim();
        // A quoted value runs to the matching closing quote, and an empty pair or a missing close
        // gives "". For example, {GunId:"tacz:ak47"} gives tacz:ak47.
        if (remaining.startsWith("\"") || remaining.startsWith("'")) {
            int next = remaining.indexOf(remaining.charAt(0), 1);
            return next > 1 ? remaining.substring(1, next) : "";
        }
        // An unquoted value stops at whitespace, a comma or a closing brace and keeps its original
        // case. For example, {GunId:tacz:ak47,Count:1} gives tacz:ak47.
        int end = 0;
        while (end < remaining.length()) {
            char c = remaining.charAt(end);
            if (Character.isWhitespace(c) || c == ',' || c == '}') {
                break;
            }
            end++;
        }
        return end > 0 ? remaining.substring(0, end) : "";
    }

    /**
     * Missing keys and non-primitive values, including JSON null, read as "".
     */
    private static String string(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() ? object.get(key).getAsString() : "";
    }

    /**
     * A blank configured value never matches, so an empty weapon_gun_id cannot match a gun that
     * has no id.
     */
    private static boolean matches(String value, String other) {
        return !value.isBlank() && value.equalsIgnoreCase(other == null ? "" : other);
    }

    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Outcome of resolveAmmo. weapon says whether the item was a gun candidate, invalidEmptyGun
     * flags empty gun data, and message is a readable summary.
     */
    public record AmmoResolution(boolean weapon, boolean invalidEmptyGun, String gunId, String ammoGroup,
                                 String ammoItem, String ammoNbt, String message) {
        /**
         * True when either a group or an item was chosen; NBT alone does not count.
         */
        public boolean found() {
            return !ammoGroup.isBlank() || !ammoItem.isBlank();
        }
    }

    /**
     * Ammo item id with optional SNBT; a blank item means no candidate.
     */
    private record AmmoCandidate(String item, String nbt) {
    }
}
