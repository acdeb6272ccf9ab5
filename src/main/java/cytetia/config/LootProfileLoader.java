/*
 * Keeps the server's loot profiles, which are JSON files in the config profiles directory. reload
 * reads each .json file in sorted name order and fills in missing rarities, tiers and item groups.
 * When anything was repaired it backs the file up and rewrites it, then maps it to a LootProfile
 * keyed by its profile name and validates every loaded profile into one LootValidationReport. The
 * edit methods never change LootProfile objects: each reads the raw file, changes the JsonObject,
 * saves it through saveProfileJson (backup, then temp-file replace), records the ChangeAuthor and,
 * apart from appendHandEntry, calls reload so the profiles map and lastReport match the disk.
 * Shared state is only the profiles map and lastReport, and reload empties the map before
 * refilling it.
 */
package cytetia.config;

import cytetia.CyteTiaMod;
import cytetia.history.ChangeAuthor;
import cytetia.history.ChangeLogManager;
import cytetia.integration.TaczIntegrationService;
import cytetia.loot.CrateTierRules;
import cytetia.loot.LinkedGroupRule;
import cytetia.loot.LootEntry;
import cytetia.loot.LootGroupMatcher;
import cytetia.loot.LootItemClassifier;
import cytetia.loot.LootProfile;
import cytetia.loot.LootValidationReport;
import cytetia.loot.RaritySelector;
import cytetia.loot.SlotRule;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.ResourceLocationException;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * State lives in the profiles map and lastReport, and only reload replaces or refills them. Every
 * edit method goes to disk first and reaches the in-memory profiles only through a later reload.
 */
public class LootProfileLoader {
    /**
     * Classpath resource that is copied into the profiles directory whenever default.json is
     * absent there, including after default.json has been deleted, because every reload checks
     * again.
     */
    private static final String DEFAULT_PROFILE_RESOURCE = "/data/cytetia/profiles/default.json";
    /**
     * Milliseconds are part of the stamp so that two backups of the same file in the same second
     * get different names. A zone is attached because formatting an Instant with date and time
     * fields needs one.
     */
    private static final DateTimeFormatter BACKUP_TIME_FORMAT = DateTimeFormatter
            .ofPattern("yyyy-MM-dd_HH-mm-ss_SSS")
            .withZone(ZoneId.systemDefault());

    private final Gson gson = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * A LinkedHashMap keeps keys in file-load order. If two files declare the same profile name,
     * the later file's profile replaces the value but the key keeps its first position.
     */
    private final Map<String, LootProfile> profiles = new LinkedHashMap<>();
    /**
     * Empty until the first reload runs, and afterwards always the report from the most recent
     * reload.
     */
    private LootValidationReport lastReport = new LootValidationReport();

    /**
     * Reloads everything from disk and returns the new report, which is also kept as lastReport.
     * Every successful edit method except appendHandEntry ends by calling this, so it must stay
     * free of edits that would call back into it.
     */
    public LootValidationReport reload() {
        // Called before any file is read, because the repair step and the validation below both
        // ask TaczIntegrationService about items.
        TaczIntegrationService.invalidateMappings();

        // Cleared up front: if preparing the directory fails below, the method returns with no
        // profiles loaded at all, not the previous ones.
        profiles.clear();

        LootValidationReport report = new LootValidationReport();
        Path dir = profilesDir();

        // Creating the directory and copying the bundled default.json both happen before listing,
        // so a fresh install always has at least one file to load.
        try {
            Files.createDirectories(dir);
            ensureDefaultProfile(dir);
        } catch (IOException e) {
            report.error("Failed to prepare profile directory " + dir + ": " + e.getMessage());
            // On this early failure the report holds this one error and nothing else, and no
            // validation runs.
            lastReport = report;
            return report;
        }

        // Files.list must be closed, hence try-with-resources. sorted() uses the natural order of
        // Path, so files load alphabetically, and that order decides which file wins a clash of
        // profile names.
        try (Stream<Path> stream = Files.list(dir)) {
            stream
                    .filter(LootProfileLoader::isJsonFile)
                    .sorted()
                    .forEach(file -> loadProfileFile(report, file));
        } catch (IOException e) {
            // A listing failure is recorded but validation still runs over whatever was loaded
            // before the failure.
            report.error("Failed to list loot profiles in " + dir + ": " + e.getMessage());
        }

        // Validation runs only after all files are loaded because it walks the whole profiles map.
        // Its messages are merged into the same report that holds the parse errors.
        report.merge(validateAllProfiles());
        lastReport = report;

        CyteTiaMod.LOGGER.info(
                "CyteTia: loaded {} loot profile(s), {} error(s), {} warning(s)",
                profiles.size(),
                report.errors().size(),
                report.warnings().size()
        );

        return report;

    }

    /**
     * Case-sensitive suffix test, so a file named X.JSON is ignored. A directory whose name ends
     * in .json passes this test and then fails in loadProfile, where it is reported as a parse
     * error.
     */
    private static boolean isJsonFile(Path path) {
        return path.getFileName().toString().endsWith(".json");
    }

    /**
     * Adapter that swaps the argument order so the method can be used from the forEach lambda in
     * reload.
     */
    private void loadProfileFile(LootValidationReport report, Path file) {
        loadProfile(file, report);
    }

    /**
     * Read-only live view over the map's values, so a caller holding it sees the contents change
     * on the next reload.
     */
    public Collection<LootProfile> profiles() {
        return Collections.unmodifiableCollection(profiles.values());
    }

    /**
     * The key is the profile name taken from the JSON "profile" field, or the file name without
     * .json when that field is blank, so it need not match the file name.
     */
    public Optional<LootProfile> getProfile(String name) {
        return Optional.ofNullable(profiles.get(name));
    }

    public LootValidationReport lastReport() {
        return lastReport;
    }

    public Path profilesDir() {
        return FMLPaths.CONFIGDIR.get()
                .resolve("cytetia")
                .resolve("profiles");
    }

    /**
     * kind becomes a subdirectory name as given. Inside this class it is always "profiles".
     */
    public Path backupsDir(String kind) {
        return FMLPaths.CONFIGDIR.get()
                .resolve("cytetia")
                .resolve("backups")
                .resolve(kind);
    }

    /**
     * Reads the raw file without any repair, which is why edits made through it keep the file's
     * own layout. It returns empty when the name cannot be resolved, the file is missing, the JSON
     * is malformed or the root is not an object; getAsJsonObject throws in that last case and the
     * catch handles it.
     */
    public Optional<JsonObject> loadProfileJson(String profile) {
        // The name is passed through safeId before resolving. A null result from
        // ConfigJsonPath.resolve is treated like a missing file.
        Path path = ConfigJsonPath.resolve(profilesDir(), safeId(profile, 64));

        if (path == null || !Files.exists(path)) {
            return Optional.empty();
        }

        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            JsonElement root = JsonParser.parseReader(reader);
            return Optional.of(root.getAsJsonObject());
        } catch (Exception e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to read profile JSON {}", path, e);
            return Optional.empty();
        }
    }

    /**
     * Overload that records the change as a system change, with no player attached.
     */
    public boolean appendHandEntry(
            String profile,
            ItemStack stack,
            String rarity,
            String group,
            int weight
    ) {
        return appendHandEntry(profile, stack, rarity, group, weight, null);
    }

    /**
     * Appends one entry built from the stack without checking for an existing match, unlike
     * appendStacks. It saves but does not reload, so the new entry is not in profiles until the
     * next reload.
     */
    public boolean appendHandEntry(
            String profile,
            ItemStack stack,
            String rarity,
            String group,
            int weight,
            ServerPlayer editor
    ) {
        // Returns false before touching any file when stack.m_41619_() is true.
        if (stack.m_41619_()) {
            return false;
        }

        // An item without a registry key cannot be written as an id, so the method stops here.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

        if (id == null) {
            return false;
        }

        String requestedProfile = safeId(profile, 64);
        Path path = ConfigJsonPath.resolve(profilesDir(), requestedProfile);

        if (path == null) {
            return false;
        }

        try {
            Files.createDirectories(path.getParent());

            // If the target file is missing, default.json is ensured first. When the request is
            // for "default" itself, the bundled copy becomes the file that is edited; otherwise a
            // skeleton with empty tiers is written, and those tiers are filled in by repair at the
            // next load.
            if (!Files.exists(path)) {
                ensureDefaultProfile(path.getParent());

                if (!"default".equals(requestedProfile)) {
                    JsonObject newProfile = newProfileJson(requestedProfile);
                    writeJsonAtomically(path, newProfile);
                }
            }

            JsonObject root;

            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }

            // A missing or non-array items field is replaced with a new array. The add below
            // attaches it to the root; for an existing array, adding it again leaves the root
            // unchanged.
            JsonArray items = root.has("items") && root.get("items").isJsonArray()
                    ? root.getAsJsonArray("items")
                    : new JsonArray();

            root.add("items", items);

            // Both branches use the same action, target and summary; only the author differs. The
            // target reads profile:namespace:path, for example "default:minecraft:apple".
            ChangeAuthor author = editor == null
                    ? ChangeAuthor.system(
                    "ADD_HELD_ITEM",
                    "loot_entry",
                    requestedProfile + ":" + id,
                    "Added held item " + id
            )
                    : ChangeAuthor.of(
                    editor,
                    "ADD_HELD_ITEM",
                    "loot_entry",
                    requestedProfile + ":" + id,
                    "Added held item " + id
            );

            // weight is passed through as given; buildLootEntry substitutes the rarity's default
            // weight when it is 0 or less.
            items.add(buildLootEntry(stack, rarity, group, weight, author));

            // saveProfileJson sanitizes the id again, overwrites the "profile" field and stamps
            // meta before writing.
            boolean saved = saveProfileJson(requestedProfile, root, author);

            // The change log gets an entry only after the file was actually written.
            if (saved) {
                ChangeLogManager.record(author);
            }

            return saved;
        } catch (Exception e) {
            CyteTiaMod.LOGGER.error("CyteTia: failed to append hand entry to {}", path, e);
            return false;
        }
    }

    /**
     * Imports several stacks at once. Each stack is skipped when an entry with the same id and NBT
     * text already exists in the file or earlier in the same batch. New entries get group "auto",
     * which buildLootEntry resolves through LootItemClassifier, and the rarity's default weight.
     */
    public EditResult appendStacks(
            String profile,
            List<ItemStack> stacks,
            String rarity,
            ServerPlayer editor,
            String actionName
    ) {
        // Null stacks and stacks for which m_41619_() is true are dropped before anything else, so
        // an all-empty input never touches the disk.
        List<ItemStack> sourceStacks = stacks.stream()
                .filter(LootProfileLoader::isNonEmptyStack)
                .toList();

        if (sourceStacks.isEmpty()) {
            return new EditResult(false, "No items to import");
        }

        String requestedProfile = safeId(profile, 64);
        Path path = ConfigJsonPath.resolve(profilesDir(), requestedProfile);

        if (path == null) {
            return new EditResult(false, "Invalid profile file name");
        }

        try {
            Files.createDirectories(path.getParent());

            if (!Files.exists(path)) {
                ensureDefaultProfile(path.getParent());

                if (!"default".equals(requestedProfile)) {
                    JsonObject newProfile = newProfileJson(requestedProfile);
                    writeJsonAtomically(path, newProfile);
                }
            }

            JsonObject root;

            try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }

            JsonArray items = root.has("items") && root.get("items").isJsonArray()
                    ? root.getAsJsonArray("items")
                    : new JsonArray();

            root.add("items", items);

            // Keys have the form id|nbt, with a missing field counted as "". An entry whose id or
            // nbt is not a primitive makes getAsString throw, and the catch below ends the whole
            // import.
            Set<String> existingKeys = new HashSet<>();

            for (JsonElement element : items) {
                if (!element.isJsonObject()) {
                    continue;
                }

                JsonObject object = element.getAsJsonObject();
                String itemId = object.has("id") ? object.get("id").getAsString() : "";
                String nbt = object.has("nbt") ? object.get("nbt").getAsString() : "";

                existingKeys.add(itemId + "|" + nbt);
            }

            // One author covers the whole batch. Its summary counts the stacks offered, not the
            // entries actually added.
            ChangeAuthor author = ChangeAuthor.of(
                    editor,
                    actionName,
                    "loot_entry",
                    requestedProfile,
                    "Imported " + sourceStacks.size() + " item stack(s)"
            );

            int added = 0;

            for (ItemStack stack : sourceStacks) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

                if (id == null) {
                    continue;
                }

                // The NBT text comes from the same toString call that buildLootEntry stores, so
                // the keys built here compare like with like against entries added earlier. A
                // stack with no tag gives a key such as "minecraft:apple|".
                String nbt = stack.m_41782_() && stack.m_41783_() != null
                        ? stack.m_41783_().toString()
                        : "";

                String key = id + "|" + nbt;

                // Set.add returns false for a key already present, so the second of two identical
                // stacks in one batch is skipped as well.
                if (!existingKeys.add(key)) {
                    continue;
                }

                items.add(
                        buildLootEntry(
                                stack,
                                rarity,
                                "auto",
                                LootItemClassifier.defaultWeight(rarity),
                                author
                        )
                );

                added++;
            }

            // When every stack was already present or had no registry key, nothing is written and
            // no change is logged.
            if (added <= 0) {
                return new EditResult(false, "No new unique items found");
            }

            boolean saved = saveProfileJson(requestedProfile, root, author);

            if (saved) {
                ChangeLogManager.record(author);
                // Unlike appendHandEntry, this path reloads, so the imported entries show up in
                // profiles right away.
                reload();
            }

            return new EditResult(
                    saved,
                    saved ? "Imported " + added + " item(s)" : "Failed to import items"
            );
        } catch (Exception e) {
            CyteTiaMod.LOGGER.error("CyteTia: failed to import items into {}", path, e);
            return new EditResult(false, "Failed to import items");
        }
    }

    /**
     * Common write path for every edit. It backs up the current file, then replaces it, and
     * updates "profile" and meta when an author is given. It neither reloads nor records the
     * change log; callers do that.
     */
    public boolean saveProfileJson(
            String profileId,
            JsonObject root,
            ChangeAuthor author
    ) {
        // Sanitizing here as well means callers may pass raw names. For example, "my crate!" is
        // saved as my_crate_.
        String safeId = safeId(profileId, 64);

        if (safeId.isBlank()) {
            return false;
        }

        Path path = ConfigJsonPath.resolve(profilesDir(), safeId);

        if (path == null) {
            return false;
        }

        try {
            Files.createDirectories(path.getParent());

            // Overwritten with the sanitized id so the profile loads under the same name as its
            // file. A template copied under a new name therefore does not keep the template's
            // name.
            root.addProperty("profile", safeId);

            // created_by is written only when absent, so it survives every later save.
            // last_modified_by is replaced on each save. With a null author, meta is left as it
            // was.
            if (author != null) {
                JsonObject meta = root.has("meta") && root.get("meta").isJsonObject()
                        ? root.getAsJsonObject("meta")
                        : new JsonObject();

                if (!meta.has("created_by")) {
                    meta.add("created_by", author.toProfileJson());
                }

                meta.add("last_modified_by", author.toProfileJson());
                root.add("meta", meta);
            }

            // The backup comes before the write so the previous content can be restored.
            // backupProfile does nothing for a file that does not exist yet.
            backupProfile(path, "profiles");
            writeJsonAtomically(path, root);

            return true;
        } catch (Exception e) {
            CyteTiaMod.LOGGER.error("CyteTia: failed to save profile {}", path, e);
            return false;
        }
    }

    /**
     * Fails when the name cannot be resolved or the file already exists. A template is copied as
     * raw JSON with its items and meta; because that meta usually already has created_by, the new
     * profile keeps the template's creator while "profile" and last_modified_by are replaced.
     */
    public boolean createProfile(String profileId, String templateProfile, ServerPlayer author) {
        String safeId = safeId(profileId, 64);
        Path path = ConfigJsonPath.resolve(profilesDir(), safeId);

        if (path == null || Files.exists(path)) {
            return false;
        }

        JsonObject root = null;

        if (templateProfile != null && !templateProfile.isBlank()) {
            // A missing or unreadable template does not fail creation; it falls back to the empty
            // skeleton below.
            root = loadProfileJson(templateProfile).orElse(null);
        }

        if (root == null) {
            root = newProfileJson(safeId);
        }

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "CREATE_PROFILE",
                "profile",
                safeId,
                "Created profile " + safeId
        );

        boolean saved = saveProfileJson(safeId, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    public boolean deleteProfile(String profileId, ServerPlayer author) {
        // Counts loaded profiles, not files on disk, so with one profile loaded no deletion is
        // allowed even when other files exist but failed to parse.
        if (profiles.size() <= 1) {
            return false;
        }

        String safeId = safeId(profileId, 64);
        Path path = ConfigJsonPath.resolve(profilesDir(), safeId);

        if (path == null || !Files.exists(path)) {
            return false;
        }

        try {
            // Backed up first so the deleted profile can be restored from the backups directory.
            backupProfile(path, "profiles");
            Files.delete(path);

            ChangeLogManager.record(ChangeAuthor.of(
                    author,
                    "DELETE_PROFILE",
                    "profile",
                    safeId,
                    "Deleted profile " + safeId
            ));

            // If default.json was the file deleted, this reload's ensureDefaultProfile copies the
            // bundled default back.
            reload();
            return true;
        } catch (Exception e) {
            CyteTiaMod.LOGGER.error("CyteTia: failed to delete profile {}", path, e);
            return false;
        }
    }

    /**
     * index is the position in the file's raw items array, which is also the order of the entries
     * in the loaded profile. Values are clamped rather than rejected: weight below 0 becomes 0,
     * count.min below 0 becomes 0, and count.max is raised to at least min. Example: countMin -2
     * and countMax 0 give min 0 and max 0, which validation then reports as an invalid count
     * range.
     */
    public boolean updateLootEntry(
            String profile,
            int index,
            String rarity,
            String group,
            int weight,
            int countMin,
            int countMax,
            int maxPerCrate,
            String linkedGroupsText,
            ServerPlayer author
    ) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();

        if (!root.has("items") || !root.get("items").isJsonArray()) {
            return false;
        }

        JsonArray items = root.getAsJsonArray("items");

        if (index < 0 || index >= items.size() || !items.get(index).isJsonObject()) {
            return false;
        }

        JsonObject entry = items.get(index).getAsJsonObject();
        // The id is read only for the change-log text; the entry's id itself is not changed here.
        String itemId = entry.has("id") ? entry.get("id").getAsString() : "unknown";

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "UPDATE_LOOT_ENTRY",
                "loot_entry",
                safeId(profile, 64) + ":" + itemId,
                "Updated " + itemId + " weight/rarity/group/count"
        );

        // Rarity and group are sanitized but not checked against the profile's rarities or groups.
        // Unknown values show up as errors from validation on the reload below.
        entry.addProperty("rarity", safeId(rarity, 64));
        entry.addProperty("group", safeId(group, 64));
        entry.addProperty("weight", Math.max(0, weight));

        // An existing count object is reused, so any other keys it holds are kept.
        JsonObject count = entry.has("count") && entry.get("count").isJsonObject()
                ? entry.getAsJsonObject("count")
                : new JsonObject();

        int min = Math.max(0, countMin);

        count.addProperty("min", min);
        count.addProperty("max", Math.max(min, countMax));
        entry.add("count", count);

        entry.addProperty("max_per_crate", Math.max(0, maxPerCrate));

        // An empty result removes the key rather than storing [], so clearing the text clears the
        // links.
        JsonArray linkedGroups = linkedGroupsJson(linkedGroupsText);

        if (linkedGroups.size() > 0) {
            entry.add("linked_groups", linkedGroups);
        } else {
            entry.remove("linked_groups");
        }

        JsonObject meta = entry.has("meta") && entry.get("meta").isJsonObject()
                ? entry.getAsJsonObject("meta")
                : new JsonObject();

        meta.add("last_modified_by", changeAuthor.toProfileJson());
        entry.add("meta", meta);

        // The raw profile name is passed on; saveProfileJson sanitizes it the same way
        // loadProfileJson did, so the same file is written.
        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    public boolean deleteLootEntry(String profile, int itemIndex, ServerPlayer author) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();
        JsonArray items = findItemsArray(root).orElse(null);

        if (items == null || itemIndex < 0 || itemIndex >= items.size() || !items.get(itemIndex).isJsonObject()) {
            return false;
        }

        JsonObject removed = items.get(itemIndex).getAsJsonObject();
        String itemId = removed.has("id") ? removed.get("id").getAsString() : "unknown";

        // Entries after the removed one shift down by one, so any index held from before this call
        // points at a different entry afterwards.
        items.remove(itemIndex);

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "DELETE_LOOT_ENTRY",
                "loot_entry",
                safeId(profile, 64) + ":" + itemId,
                "Deleted loot entry " + itemId
        );

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    /**
     * Removes several entries in one save and one change-log record.
     */
    public boolean deleteLootEntries(String profile, Collection<Integer> itemIndexes, ServerPlayer author) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty() || itemIndexes == null || itemIndexes.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();
        JsonArray items = findItemsArray(root).orElse(null);

        if (items == null || items.size() <= 0) {
            return false;
        }

        // Out-of-range, null and repeated indexes are dropped. Sorting in descending order keeps
        // the remaining indexes correct during removal: for [1, 3], removing 3 first and then 1
        // hits both intended entries, whereas removing 1 first would shift the old 3 down to 2.
        List<Integer> indexes = itemIndexes.stream()
                .filter(index -> isValidIndex(items, index))
                .distinct()
                .sorted(Collections.<Integer>reverseOrder())
                .toList();

        if (indexes.isEmpty()) {
            return false;
        }

        List<String> deletedIds = new ArrayList<>();

        for (int index : indexes) {
            // Elements that are not objects are still removed, and they are logged as "unknown".
            JsonObject removed = items.get(index).isJsonObject() ? items.get(index).getAsJsonObject() : null;
            deletedIds.add(removed != null && removed.has("id") ? removed.get("id").getAsString() : "unknown");
            items.remove(index);
        }

        // The summary shows at most 8 ids but states the full count. The target is the whole
        // profile, not a single entry.
        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "DELETE_LOOT_ENTRIES",
                "profile",
                safeId(profile, 64),
                "Deleted selected loot entries (" + deletedIds.size() + "): "
                        + String.join(", ", deletedIds.stream().limit(8).toList())
        );

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    public boolean clearLootEntries(String profile, ServerPlayer author) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();
        JsonArray items = findItemsArray(root).orElse(null);

        // A missing or already empty items list returns false without writing a file or a log
        // record.
        if (items == null || items.size() <= 0) {
            return false;
        }

        int deleted = items.size();

        // The same array object is kept in the root and emptied from the end, so the saved file
        // has "items": [].
        while (items.size() > 0) {
            items.remove(items.size() - 1);
        }

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "CLEAR_LOOT_ENTRIES",
                "profile",
                safeId(profile, 64),
                "Deleted all loot entries (" + deleted + " items)"
        );

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    /**
     * The copy is appended at the end of the list, not next to its source. Because id, group,
     * rarity and NBT are all equal, the reload that follows reports it as a duplicate combination
     * in the warnings.
     */
    public boolean duplicateLootEntry(String profile, int itemIndex, ServerPlayer author) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();
        JsonArray items = findItemsArray(root).orElse(null);

        if (items == null || itemIndex < 0 || itemIndex >= items.size() || !items.get(itemIndex).isJsonObject()) {
            return false;
        }

        JsonObject source = items.get(itemIndex).getAsJsonObject();
        // deepCopy keeps the meta change below from reaching the source entry, which would
        // otherwise share the same nested objects.
        JsonObject clone = source.deepCopy();
        String itemId = clone.has("id") ? clone.get("id").getAsString() : "unknown";

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "DUPLICATE_LOOT_ENTRY",
                "loot_entry",
                safeId(profile, 64) + ":" + itemId,
                "Duplicated loot entry " + itemId
        );

        JsonObject meta = clone.has("meta") && clone.get("meta").isJsonObject()
                ? clone.getAsJsonObject("meta")
                : new JsonObject();

        meta.add("last_modified_by", changeAuthor.toProfileJson());
        clone.add("meta", meta);

        items.add(clone);

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    /**
     * Only id, count, nbt and meta change. rarity, group, weight, max_per_crate and linked_groups
     * stay as they were, so a group chosen for the old item now applies to the new one.
     */
    public boolean replaceLootEntryWithHeld(String profile, int itemIndex, ItemStack stack, ServerPlayer author) {
        if (stack.m_41619_()) {
            return false;
        }

        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();
        JsonArray items = findItemsArray(root).orElse(null);
        // Looked up before the bounds check so that an item with no registry key rejects the call
        // as well.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

        if (items == null || itemId == null || itemIndex < 0 || itemIndex >= items.size() || !items.get(itemIndex).isJsonObject()) {
            return false;
        }

        JsonObject entry = items.get(itemIndex).getAsJsonObject();

        entry.addProperty("id", itemId.toString());

        JsonObject count = entry.has("count") && entry.get("count").isJsonObject()
                ? entry.getAsJsonObject("count")
                : new JsonObject();

        // count.min and count.max are both set to the held stack's count, with a floor of 1.
        count.addProperty("min", Math.max(1, stack.m_41613_()));
        count.addProperty("max", Math.max(1, stack.m_41613_()));
        entry.add("count", count);

        // A stack without a tag removes nbt, so the old item's NBT is not carried over onto the
        // new one.
        if (stack.m_41782_() && stack.m_41783_() != null) {
            entry.addProperty("nbt", stack.m_41783_().toString());
        } else {
            entry.remove("nbt");
        }

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "REPLACE_LOOT_ENTRY",
                "loot_entry",
                safeId(profile, 64) + ":" + itemId,
                "Replaced loot entry with held item " + itemId
        );

        JsonObject meta = entry.has("meta") && entry.get("meta").isJsonObject()
                ? entry.getAsJsonObject("meta")
                : new JsonObject();

        meta.add("last_modified_by", changeAuthor.toProfileJson());
        entry.add("meta", meta);

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    /**
     * Saves and logs even when the entry had no linked_groups, since remove on an absent key
     * simply does nothing.
     */
    public boolean clearLootEntryLinks(String profile, int itemIndex, ServerPlayer author) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return false;
        }

        JsonObject root = rootOpt.get();
        JsonArray items = findItemsArray(root).orElse(null);

        if (items == null || itemIndex < 0 || itemIndex >= items.size() || !items.get(itemIndex).isJsonObject()) {
            return false;
        }

        JsonObject entry = items.get(itemIndex).getAsJsonObject();
        String itemId = entry.has("id") ? entry.get("id").getAsString() : "unknown";

        entry.remove("linked_groups");

        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "CLEAR_LINKED_GROUPS",
                "loot_entry",
                safeId(profile, 64) + ":" + itemId,
                "Cleared linked ammo/groups for " + itemId
        );

        JsonObject meta = entry.has("meta") && entry.get("meta").isJsonObject()
                ? entry.getAsJsonObject("meta")
                : new JsonObject();

        meta.add("last_modified_by", changeAuthor.toProfileJson());
        entry.add("meta", meta);

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return saved;
    }

    /**
     * Asks TaczIntegrationService which ammo group the selected entry uses, adds a link to that
     * group unless one already exists, then tidies the matching ammo entries in the same items
     * array. Ammo entries that isEmptyTaczAmmo flags for that ammo id are removed, and one ammo
     * entry is added when no usable one exists. Everything is written in one save.
     */
    public EditResult autoLinkTaczAmmo(String profile, int itemIndex, ServerPlayer author) {
        Optional<JsonObject> rootOpt = loadProfileJson(profile);

        if (rootOpt.isEmpty()) {
            return new EditResult(false, "Profile not found");
        }

        JsonObject root = rootOpt.get();

        if (!root.has("items") || !root.get("items").isJsonArray()) {
            return new EditResult(false, "Profile has no items list");
        }

        JsonArray items = root.getAsJsonArray("items");

        if (itemIndex < 0 || itemIndex >= items.size() || !items.get(itemIndex).isJsonObject()) {
            return new EditResult(false, "Selected loot entry is missing");
        }

        JsonObject entry = items.get(itemIndex).getAsJsonObject();
        String itemId = entry.has("id") ? entry.get("id").getAsString() : "";
        String nbt = entry.has("nbt") ? entry.get("nbt").getAsString() : "";

        // The last two arguments are the groups and ids of the profile's other entries, with
        // entries flagged as an empty gun or empty ammo left out.
        TaczIntegrationService.AmmoResolution resolution = TaczIntegrationService.resolveAmmo(
                itemId,
                nbt,
                gunAmmoGroups(items),
                gunIds(items)
        );

        // Both failure paths return the resolution's own message, so the player sees the reason
        // that resolveAmmo gave.
        if (!resolution.weapon() || resolution.invalidEmptyGun()) {
            return new EditResult(false, resolution.message());
        }

        if (!resolution.found() || resolution.ammoGroup().isBlank()) {
            return new EditResult(false, resolution.message());
        }

        String ammoGroup = resolution.ammoGroup();

        // An existing linked_groups array is reused. A link counts as present when any object in
        // it has a "group" equal to ammoGroup, whatever its min and max are.
        JsonArray linkedGroups = entry.has("linked_groups") && entry.get("linked_groups").isJsonArray()
                ? entry.getAsJsonArray("linked_groups")
                : new JsonArray();

        boolean alreadyLinked = false;

        for (int i = 0; i < linkedGroups.size(); i++) {
            if (linkedGroups.get(i).isJsonObject()
                    && linkedGroups.get(i).getAsJsonObject().has("group")
                    && ammoGroup.equals(linkedGroups.get(i).getAsJsonObject().get("group").getAsString())) {
                alreadyLinked = true;
                break;
            }
        }

        if (!alreadyLinked) {
            linkedGroups.add(TaczIntegrationService.linkedGroupJson(ammoGroup));
        }

        // Needed when a new array was created above; for an existing one it changes nothing.
        entry.add("linked_groups", linkedGroups);

        String ammoId = resolution.ammoItem();
        String ammoNbt = resolution.ammoNbt();

        // This step is skipped when the resolution names no ammo item; only the link on the
        // selected entry is saved then.
        if (!ammoId.isBlank()) {
            // Runs backwards so that removing element i does not shift elements still to be
            // visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (!items.get(i).isJsonObject()) {
                    continue;
                }

                JsonObject candidate = items.get(i).getAsJsonObject();
                String candidateId = stringField(candidate, "id");
                String candidateGroup = stringField(candidate, "group");
                String candidateNbt = stringField(candidate, "nbt");

                if (ammoId.equals(candidateId)
                        && (ammoGroup.equals(candidateGroup) || TaczIntegrationService.isEmptyTaczAmmo(candidateId, candidateNbt))
                        && TaczIntegrationService.isEmptyTaczAmmo(candidateId, candidateNbt)) {
                    items.remove(i);
                }
            }

            boolean ammoAlreadyExists = false;

            for (int i = 0; i < items.size(); i++) {
                if (!items.get(i).isJsonObject()) {
                    continue;
                }

                JsonObject candidate = items.get(i).getAsJsonObject();
                String candidateId = stringField(candidate, "id");
                String candidateGroup = stringField(candidate, "group");
                String candidateNbt = stringField(candidate, "nbt");

                // A blank ammoNbt matches a candidate with any NBT, so a matching ammo entry with
                // NBT also counts as already present.
                if (ammoId.equals(candidateId)
                        && ammoGroup.equals(candidateGroup)
                        && (ammoNbt.isBlank() || ammoNbt.equals(candidateNbt))
                        && !TaczIntegrationService.isEmptyTaczAmmo(candidateId, candidateNbt)) {
                    ammoAlreadyExists = true;
                    break;
                }
            }

            if (!ammoAlreadyExists) {
                JsonObject ammo = TaczIntegrationService.ammoEntryJson(ammoId, ammoGroup, ammoNbt);

                // The result of ammoEntryJson is added only if it has an id.
                if (ammo.has("id")) {
                    items.add(ammo);
                }
            }
        }

        // The log target is the selected entry, not the ammo entry that may have been added.
        ChangeAuthor changeAuthor = ChangeAuthor.of(
                author,
                "ADD_LINKED_GROUP",
                "loot_entry",
                safeId(profile, 64) + ":" + itemId,
                "Auto-linked TACZ ammo group " + ammoGroup
        );

        JsonObject meta = entry.has("meta") && entry.get("meta").isJsonObject()
                ? entry.getAsJsonObject("meta")
                : new JsonObject();

        meta.add("last_modified_by", changeAuthor.toProfileJson());
        entry.add("meta", meta);

        boolean saved = saveProfileJson(profile, root, changeAuthor);

        if (saved) {
            ChangeLogManager.record(changeAuthor);
            reload();
        }

        return new EditResult(
                saved,
                saved ? "TACZ ammo linked" : "Failed to save TACZ ammo link"
        );
    }

    private Optional<JsonArray> findItemsArray(JsonObject root) {
        if (!root.has("items") || !root.get("items").isJsonArray()) {
            return Optional.empty();
        }

        return Optional.of(root.getAsJsonArray("items"));
    }

    /**
     * Builds a new entry. A blank or null rarity becomes "common", and the group comes from
     * LootItemClassifier.groupFor unless a group other than "auto" is given; "AUTO" also counts as
     * auto because the test ignores case. A weight of 0 or less becomes the rarity's default
     * weight. max_per_crate is always 1, and a stack of 16 gives count {min 16, max 16}.
     */
    private JsonObject buildLootEntry(
            ItemStack stack,
            String rarity,
            String group,
            int weight,
            ChangeAuthor author
    ) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        String safeRarity = safeId(rarity == null || rarity.isBlank() ? "common" : rarity, 64);
        String safeGroup = LootItemClassifier.groupFor(stack);

        if (group != null && !group.isBlank() && !"auto".equalsIgnoreCase(group)) {
            safeGroup = safeId(group, 64);
        }

        int safeWeight = weight <= 0
                ? LootItemClassifier.defaultWeight(safeRarity)
                : weight;

        JsonObject json = new JsonObject();

        // A missing key is written as an empty id, which validation reports as an error. The
        // callers in this class reject such stacks before they get here.
        json.addProperty("id", id == null ? "" : id.toString());
        json.addProperty("rarity", safeRarity);
        json.addProperty("group", safeGroup);
        json.addProperty("weight", Math.max(0, safeWeight));

        JsonObject count = new JsonObject();

        count.addProperty("min", Math.max(1, stack.m_41613_()));
        count.addProperty("max", Math.max(1, stack.m_41613_()));
        json.add("count", count);

        json.addProperty("max_per_crate", 1);

        if (stack.m_41782_() && stack.m_41783_() != null) {
            json.addProperty("nbt", stack.m_41783_().toString());
        }

        JsonObject meta = new JsonObject();
        meta.add("last_modified_by", author.toProfileJson());
        json.add("meta", meta);

        return json;
    }

    /**
     * Parses comma-separated group names into link objects that all use min 1 and max 3. Each part
     * is trimmed and then sanitized; blank parts and repeated parts are dropped. Example: " ammo ,
     * ammo,,heavy loot" gives two links, one for "ammo" and one for "heavy_loot".
     */
    private JsonArray linkedGroupsJson(String text) {
        JsonArray linkedGroups = new JsonArray();

        if (text == null || text.isBlank()) {
            return linkedGroups;
        }

        Set<String> seen = new HashSet<>();

        for (String rawPart : text.split(",")) {
            String group = safeId(rawPart.trim(), 64);

            if (group.isBlank() || !seen.add(group)) {
                continue;
            }

            JsonObject link = new JsonObject();

            link.addProperty("group", group);
            link.addProperty("min", 1);
            link.addProperty("max", 3);

            linkedGroups.add(link);
        }

        return linkedGroups;
    }

    /**
     * Collects the group of every object entry that has a "group" key, not only weapons, leaving
     * out entries flagged as an empty gun or empty ammo.
     */
    private Set<String> gunAmmoGroups(JsonArray items) {
        Set<String> out = new HashSet<>();

        for (JsonElement element : items) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject object = element.getAsJsonObject();
            String id = stringField(object, "id");
            String nbt = stringField(object, "nbt");

            if (!object.has("group")
                    || TaczIntegrationService.isEmptyTaczGun(id, nbt)
                    || TaczIntegrationService.isEmptyTaczAmmo(id, nbt)) {
                continue;
            }

            out.add(object.get("group").getAsString());
        }

        return out;
    }

    /**
     * Collects the ids of all entries with a non-blank id, again leaving out entries flagged as an
     * empty gun or empty ammo, so that resolveAmmo can compare against the profile's contents.
     */
    private Set<String> gunIds(JsonArray items) {
        Set<String> out = new HashSet<>();

        for (JsonElement element : items) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject object = element.getAsJsonObject();
            String id = stringField(object, "id");
            String nbt = stringField(object, "nbt");

            if (!id.isBlank()
                    && !TaczIntegrationService.isEmptyTaczGun(id, nbt)
                    && !TaczIntegrationService.isEmptyTaczAmmo(id, nbt)) {
                out.add(id);
            }
        }

        return out;
    }

    /**
     * Missing keys and keys holding objects, arrays or null all give "". Numbers and booleans are
     * returned in their string form.
     */
    private String stringField(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive()
                ? object.get(key).getAsString()
                : "";
    }

    /**
     * Gives the fallback when the key is missing or not a primitive, and also when getAsInt
     * throws, for example on a string such as "abc".
     */
    private int intFieldOr(JsonObject object, String key, int fallback) {
        try {
            return object.has(key) && object.get(key).isJsonPrimitive()
                    ? object.get(key).getAsInt()
                    : fallback;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Loads one file. Repair runs first and, only if it changed something, the file is backed up
     * and rewritten before Gson maps it. Any failure is recorded as an error and leaves that
     * profile out of the map, while the other files still load.
     */
    private void loadProfile(Path file, LootValidationReport report) {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            boolean repaired = repairProfile(root);

            if (repaired) {
                backupProfile(file, "profiles");
                writeJsonAtomically(file, root);
            }

            LootProfile profile = gson.fromJson(root, LootProfile.class);

            if (profile == null) {
                report.error(file.getFileName() + ": empty JSON profile");
                return;
            }

            // A blank "profile" field falls back to the file name without .json, so the file
            // default.json loads as "default".
            String profileName = profile.profile().isBlank()
                    ? stripJsonSuffix(file.getFileName().toString())
                    : profile.profile();

            // A name that is already present is replaced, so among files that share a profile
            // name, the last in sorted order wins.
            profiles.put(profileName, profile);

            CyteTiaMod.LOGGER.info(
                    "CyteTia: profile {} loaded: {} entries, {} tiers",
                    profileName,
                    profile.items().size(),
                    profile.tiers().size()
            );
        } catch (Exception e) {
            report.error(file.getFileName() + ": failed to parse JSON: " + e.getMessage());
            CyteTiaMod.LOGGER.error("CyteTia: failed to parse profile {}", file, e);
        }
    }

    /**
     * Fills in missing structure without overwriting values that are already set. The exceptions
     * are the group fixes in removeInvalidTaczItems and whatever LegacyDefaultProfileBalanceRepair
     * changes. Returns true when anything changed, which makes loadProfile back up and rewrite the
     * file.
     */
    private boolean repairProfile(JsonObject root) {
        boolean repaired = false;

        JsonArray raritiesJson = root.has("rarities") && root.get("rarities").isJsonArray()
                ? root.getAsJsonArray("rarities")
                : new JsonArray();

        // Attaches the new array when rarities was missing. Missing names from
        // LootItemClassifier.RARITIES are appended after the existing ones, and any extra rarities
        // are kept.
        root.add("rarities", raritiesJson);

        for (String rarity : LootItemClassifier.RARITIES) {
            if (!containsString(raritiesJson, rarity)) {
                raritiesJson.add(rarity);
                repaired = true;
            }
        }

        // |= always evaluates the right-hand call, so every repair step runs even after an earlier
        // one has already reported a change.
        repaired |= removeInvalidTaczItems(root);

        if (LegacyDefaultProfileBalanceRepair.apply(root)) {
            CyteTiaMod.LOGGER.info("CyteTia: repaired legacy default-profile rarity balance to revision 1");
            repaired = true;
        }

        // Each call below adds its tier only when missing and otherwise fills just the missing
        // parts. Every default weight table sums to 100: the common tier's is 72 + 20 + 6 + 1 + 1
        // + 0. The legendary tier's legendary weight of 28 and the mythic tier's of 38 are both
        // above 25, so validation warns about them even with the defaults.
        JsonObject tiers = root.has("tiers") && root.get("tiers").isJsonObject()
                ? root.getAsJsonObject("tiers")
                : new JsonObject();

        root.add("tiers", tiers);

        repaired |= ensureSimpleTier(tiers);
        repaired |= ensureTier(tiers, "common", "Common Crate", "#808080", "minecraft:chest", 4, 6,
                Map.of("common", 72, "uncommon", 20, "rare", 6, "epic", 1, "legendary", 1, "mythic", 0));
        repaired |= ensureTier(tiers, "uncommon", "Uncommon Crate", "#48B85A", "minecraft:emerald", 5, 7,
                Map.of("common", 38, "uncommon", 38, "rare", 18, "epic", 4, "legendary", 1, "mythic", 1));
        repaired |= ensureTier(tiers, "rare", "Rare Crate", "#3F76FF", "minecraft:diamond", 5, 8,
                Map.of("common", 15, "uncommon", 30, "rare", 38, "epic", 12, "legendary", 4, "mythic", 1));
        repaired |= ensureTier(tiers, "epic", "Epic Crate", "#A855F7", "minecraft:amethyst_shard", 6, 9,
                Map.of("common", 6, "uncommon", 16, "rare", 30, "epic", 34, "legendary", 11, "mythic", 3));
        repaired |= ensureTier(tiers, "legendary", "Legendary Crate", "#FFAA00", "minecraft:nether_star", 7, 10,
                Map.of("common", 3, "uncommon", 8, "rare", 22, "epic", 34, "legendary", 28, "mythic", 5));
        repaired |= ensureTier(tiers, "mythic", "Mythic Crate", "#FF3FAE", "minecraft:ender_eye", 8, 11,
                Map.of("common", 1, "uncommon", 4, "rare", 12, "epic", 30, "legendary", 38, "mythic", 15));

        return repaired;
    }

    /**
     * Fills in the "simple" tier: display fields, mode "simple", and simple_settings with
     * min_items 2, max_items 5, allow_duplicates true and include_linked_loot false, each set only
     * when its key is missing.
     */
    private boolean ensureSimpleTier(JsonObject tiers) {
        boolean repaired = false;

        JsonObject simple = tiers.has("simple") && tiers.get("simple").isJsonObject()
                ? tiers.getAsJsonObject("simple")
                : new JsonObject();

        if (!tiers.has("simple")) {
            tiers.add("simple", simple);
            repaired = true;
        }

        repaired |= ensureStringProperty(simple, "display_name", "Simple Random");
        repaired |= ensureStringProperty(simple, "color", "#DDDDDD");
        repaired |= ensureStringProperty(simple, "icon", "minecraft:chest");
        repaired |= ensureStringProperty(simple, "mode", "simple");

        JsonObject settings = simple.has("simple_settings") && simple.get("simple_settings").isJsonObject()
                ? simple.getAsJsonObject("simple_settings")
                : new JsonObject();

        if (!simple.has("simple_settings")) {
            simple.add("simple_settings", settings);
            repaired = true;
        }

        repaired |= ensureIntProperty(settings, "min_items", 2);
        repaired |= ensureIntProperty(settings, "max_items", 5);
        repaired |= ensureBooleanProperty(settings, "allow_duplicates", true);
        repaired |= ensureBooleanProperty(settings, "include_linked_loot", false);

        return repaired;
    }

    /**
     * Walks the items backwards so that removal does not skip elements. Entries flagged as an
     * empty gun, ammo or attachment are removed. Ammo whose group is "ammo", blank, or starts with
     * "ammo_" is moved to the group resolved for it, when one resolves. Attachments are moved to
     * the "attachment" group. Example: an ammo entry in group "ammo_old" is regrouped.
     */
    private boolean removeInvalidTaczItems(JsonObject root) {
        if (!root.has("items") || !root.get("items").isJsonArray()) {
            return false;
        }

        boolean repaired = false;
        JsonArray items = root.getAsJsonArray("items");

        for (int i = items.size() - 1; i >= 0; i--) {
            if (!items.get(i).isJsonObject()) {
                continue;
            }

            JsonObject item = items.get(i).getAsJsonObject();
            String id = stringField(item, "id");
            String nbt = stringField(item, "nbt");

            if (TaczIntegrationService.isEmptyTaczGun(id, nbt)
                    || TaczIntegrationService.isEmptyTaczAmmo(id, nbt)
                    || TaczIntegrationService.isEmptyTaczAttachment(id, nbt)) {
                items.remove(i);
                repaired = true;
                continue;
            }

            if (TaczIntegrationService.isTaczAmmo(id, nbt)) {
                String currentGroup = stringField(item, "group");
                String correctAmmoGroup = TaczIntegrationService.resolveAmmoGroupForAmmo(id, nbt);

                if (!correctAmmoGroup.isBlank()
                        && ("ammo".equals(currentGroup) || currentGroup.isBlank() || currentGroup.startsWith("ammo_"))) {
                    item.addProperty("group", correctAmmoGroup);
                    repaired = true;
                }
            }

            if (TaczIntegrationService.isTaczAttachment(id, nbt)
                    && !"attachment".equals(stringField(item, "group"))) {
                item.addProperty("group", "attachment");
                repaired = true;
            }
        }

        return repaired;
    }

    /**
     * Package-private like validateProfile. Each part of the tier is written only when its key is
     * missing, so an existing empty rarity_weights object is kept as it is rather than filled.
     */
    boolean ensureTier(
            JsonObject tiers,
            String name,
            String displayName,
            String color,
            String icon,
            int rollsMin,
            int rollsMax,
            Map<String, Integer> weights
    ) {
        boolean repaired = false;

        JsonObject tier = tiers.has(name) && tiers.get(name).isJsonObject()
                ? tiers.getAsJsonObject(name)
                : new JsonObject();

        if (!tiers.has(name)) {
            tiers.add(name, tier);
            repaired = true;
        }

        repaired |= ensureStringProperty(tier, "display_name", displayName);
        repaired |= ensureStringProperty(tier, "color", color);
        repaired |= ensureStringProperty(tier, "icon", icon);

        JsonObject rolls = tier.has("rolls") && tier.get("rolls").isJsonObject()
                ? tier.getAsJsonObject("rolls")
                : new JsonObject();

        if (!tier.has("rolls")) {
            tier.add("rolls", rolls);
            repaired = true;
        }

        repaired |= ensureIntProperty(rolls, "min", rollsMin);
        repaired |= ensureIntProperty(rolls, "max", rollsMax);

        JsonObject rarityWeights = tier.has("rarity_weights") && tier.get("rarity_weights").isJsonObject()
                ? tier.getAsJsonObject("rarity_weights")
                : new JsonObject();

        if (!tier.has("rarity_weights")) {
            // Map.of has no defined iteration order, so the rarity keys may be written to the file
            // in any order.
            weights.forEach(rarityWeights::addProperty);
            tier.add("rarity_weights", rarityWeights);
            repaired = true;
        }

        JsonObject rarityCaps = tier.has("rarity_caps") && tier.get("rarity_caps").isJsonObject()
                ? tier.getAsJsonObject("rarity_caps")
                : new JsonObject();

        if (!tier.has("rarity_caps")) {
            // The default cap only limits mythic: 1 when the default mythic weight is above 0, and
            // 0 otherwise, as in the common tier.
            rarityCaps.addProperty("mythic", Math.max(0, weights.getOrDefault("mythic", 0) > 0 ? 1 : 0));
            tier.add("rarity_caps", rarityCaps);
            repaired = true;
        }

        // Unlike the other parts, slot_rules is also replaced when it is present but not an array.
        // The default minimums sum to 1 + 1 + 0 + 1 + 0 = 3, below every default rolls.min from 4
        // to 8, so the mandatory-minimum check in validation passes for the defaults.
        if (!tier.has("slot_rules") || !tier.get("slot_rules").isJsonArray()) {
            JsonArray slots = new JsonArray();

            slots.add(slotRuleJson("primary_weapon", 1, name.equals("common") || name.equals("uncommon") ? 1 : 2));
            slots.add(slotRuleJson("ammo", 1, name.equals("common") ? 2 : 5));
            slots.add(slotRuleJson("armor", 0, 3));
            slots.add(slotRuleJson("healing", 1, 3));
            slots.add(slotRuleJson("special", 0, name.equals("common") ? 0 : 1));

            tier.add("slot_rules", slots);
            repaired = true;
        }

        return repaired;
    }

    private JsonObject slotRuleJson(String group, int min, int max) {
        JsonObject object = new JsonObject();

        object.addProperty("group", group);
        object.addProperty("min", min);
        object.addProperty("max", max);

        return object;
    }

    /**
     * Only the key's presence is tested, so a key holding JSON null or a value of the wrong type
     * counts as present and is left alone.
     */
    private boolean ensureStringProperty(JsonObject object, String key, String value) {
        if (object.has(key)) {
            return false;
        }

        object.addProperty(key, value);
        return true;
    }

    private boolean ensureIntProperty(JsonObject object, String key, int value) {
        if (object.has(key)) {
            return false;
        }

        object.addProperty(key, value);
        return true;
    }

    private boolean ensureBooleanProperty(JsonObject object, String key, boolean value) {
        if (object.has(key)) {
            return false;
        }

        object.addProperty(key, value);
        return true;
    }

    /**
     * An exact, case-sensitive match among primitive elements; objects and arrays in the array are
     * ignored.
     */
    private boolean containsString(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.isJsonPrimitive() && value.equals(element.getAsString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Uses a fresh report so that reload can merge the results after the parse errors.
     */
    private LootValidationReport validateAllProfiles() {
        LootValidationReport report = new LootValidationReport();

        for (LootProfile profile : profiles.values()) {
            validateProfile(profile, report);
        }

        return report;
    }

    /**
     * First validates every entry, which fills three collections: group to count, group to
     * rarities, and duplicate keys. Only entries that passed every check go into the first two.
     * Each tier is then checked against them, so "valid items" in tier messages means entries that
     * resolved and passed.
     */
    void validateProfile(LootProfile profile, LootValidationReport report) {
        String profileName = profile.profile().isBlank()
                ? "<unnamed>"
                : profile.profile();

        if (profile.profile().isBlank()) {
            report.error(profileName + ": profile has no name");
        }

        if (profile.rarities().isEmpty()) {
            report.error(profileName + ": profile has no rarities");
        }

        if (profile.tiers().isEmpty()) {
            report.error(profileName + ": profile has no tiers");
        }

        Map<String, Integer> groupCounts = new HashMap<>();
        Map<String, Set<String>> rarityByGroup = new HashMap<>();
        Set<String> duplicateKeys = new HashSet<>();

        for (LootEntry entry : profile.items()) {
            validateEntry(
                    profileName,
                    profile,
                    entry,
                    report,
                    groupCounts,
                    rarityByGroup,
                    duplicateKeys
            );
        }

        for (Map.Entry<String, CrateTierRules> entry : profile.tiers().entrySet()) {
            String tierName = entry.getKey();
            CrateTierRules tier = entry.getValue();

            if (tier == null) {
                report.error(profileName + "/" + tierName + ": tier is null");
                continue;
            }

            // The simple tier is matched without regard to case and skips every weighted-tier
            // check below; only its pool size is tested.
            if ("simple".equalsIgnoreCase(tierName)) {
                // validateEntry has already reported every id that does not resolve, so the pool
                // count resolves them again without a second report.
                LootValidationReport quiet = new LootValidationReport() {
                    @Override
                    public void error(String message) {}
                };
                // The pool counts entries with an id that are not flagged as an empty gun, ammo or
                // attachment and that resolve to an item. Unlike groupCounts, it ignores weight,
                // rarity and count.
                long validItems = profile.items().stream()
                        .filter(Objects::nonNull)
                        .filter(LootProfileLoader::hasId)
                        .filter(LootProfileLoader::isNotEmptyTaczGun)
                        .filter(LootProfileLoader::isNotEmptyTaczAmmo)
                        .filter(LootProfileLoader::isNotEmptyTaczAttachment)
                        .filter(item -> resolvesItem(quiet, profileName, item))
                        .count();

                // An empty pool is an error only while CyteTiaConfig.SIMPLE_MODE_ENABLED is on;
                // otherwise it is not reported at all.
                if (CyteTiaConfig.SIMPLE_MODE_ENABLED.get() && validItems <= 0) {
                    report.error(profileName + "/simple: Simple pool is empty. Add items to whitelist first.");
                }

                continue;
            }

            if (tier.rarityWeights().isEmpty()) {
                report.error(profileName + "/" + tierName + ": tier has no rarity_weights");
            }

            if (!tier.rolls().isValid()) {
                report.error(profileName + "/" + tierName + ": invalid rolls range");
            }

            // Sums only non-null, non-negative weights, kept in a long. Example: {common: 0, rare:
            // -1} gives 0, which reports a negative-weight error for rare and the
            // no-positive-weight error below.
            long totalWeight = 0L;

            for (Map.Entry<String, Integer> weightEntry : tier.rarityWeights().entrySet()) {
                if (!profile.rarities().contains(weightEntry.getKey())) {
                    report.error(profileName + "/" + tierName + ": rarity_weights references unknown rarity " + weightEntry.getKey());
                }

                // A null weight is read as 0, so it is reported once as null and cannot also
                // trigger the legendary warning.
                int weight = weightEntry.getValue() == null ? 0 : weightEntry.getValue();

                if (weightEntry.getValue() == null) {
                    report.error(profileName + "/" + tierName + ": rarity_weights contains null for " + weightEntry.getKey());
                } else if (weight < 0) {
                    report.error(profileName + "/" + tierName + ": rarity_weights cannot be negative for " + weightEntry.getKey());
                } else {
                    totalWeight += weight;
                }

                if ("legendary".equals(weightEntry.getKey()) && weight > 25) {
                    report.warning(profileName + "/" + tierName + ": legendary weight is high (" + weight + ")");
                }
            }

            if (totalWeight <= 0) {
                report.error(profileName + "/" + tierName + ": tier has no positive rarity weight");
            }

            // Union of rarities over all valid entries in every group. A rarity with positive
            // weight that no valid entry has gets a warning but is not an error.
            Set<String> availableTierRarities = rarityByGroup.values().stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toSet());

            List<String> unavailableWeightKeys = tier.rarityWeights().entrySet().stream()
                    .filter(LootProfileLoader::hasPositiveWeightValue)
                    .map(Map.Entry::getKey)
                    .filter(rarity -> isNotInSet(availableTierRarities, rarity))
                    .sorted()
                    .toList();

            if (!unavailableWeightKeys.isEmpty()) {
                report.warning(
                        profileName + "/" + tierName
                                + ": positive rarity weights have no valid entries and are excluded: "
                                + String.join(", ", unavailableWeightKeys)
                );
            }

            for (Map.Entry<String, Integer> capEntry : tier.rarityCaps().entrySet()) {
                if (!profile.rarities().contains(capEntry.getKey())) {
                    report.error(profileName + "/" + tierName + ": rarity_caps references unknown rarity " + capEntry.getKey());
                }

                // A null cap or a negative cap is an error. A cap of 0 is allowed and is treated
                // as closing that rarity in the availability check below.
                if (capEntry.getValue() == null || capEntry.getValue() < 0) {
                    report.error(profileName + "/" + tierName + ": rarity_caps must be a non-negative number for " + capEntry.getKey());
                }
            }

            List<String> groupRarityNotes = new ArrayList<>();

            for (SlotRule rule : tier.slotRules()) {
                if (rule == null) {
                    report.error(profileName + "/" + tierName + ": slot_rule is null");
                    continue;
                }

                if (rule.group().isBlank()) {
                    report.error(profileName + "/" + tierName + ": slot_rule has empty group");
                }

                if (!rule.isValidRange()) {
                    report.error(profileName + "/" + tierName + "/" + rule.group() + ": slot_rule min > max");
                }

                // Which entry groups a rule's group covers is decided by LootGroupMatcher.matches,
                // so one rule may match several groups.
                boolean hasItems = groupCounts.keySet().stream()
                        .anyMatch(group -> matchesSlotRule(rule, group));

                // min > 0 with no matching items is an error. A rule with min 0 and max > 0 only
                // warns, and a rule with min 0 and max 0 is not reported.
                if (rule.min() > 0 && !hasItems) {
                    report.error(profileName + "/" + tierName + ": mandatory group has no valid items: " + rule.group());
                } else if (!hasItems && rule.max() > 0) {
                    report.warning(profileName + "/" + tierName + ": optional group has no valid items: " + rule.group());
                }

                // Rarities offered by the valid entries in every group that this rule matches.
                Set<String> groupAvailableRarities = rarityByGroup.entrySet().stream()
                        .filter(groupEntry -> ruleMatchesEntry(rule, groupEntry))
                        .flatMap(LootProfileLoader::valuesStream)
                        .collect(Collectors.toSet());

                // True when any rarity has a positive weight, is offered by the matched groups,
                // and passes RaritySelector.belowCap called with an empty map of current counts.
                boolean availableAfterWeights = tier.rarityWeights().entrySet().stream()
                        .anyMatch(weightEntry -> isEnabledWithinCap(groupAvailableRarities, tier, weightEntry));

                // Checked only when hasItems is true, so a mandatory group with no items gets one
                // error, not two.
                if (rule.min() > 0 && hasItems && !availableAfterWeights) {
                    report.error(profileName + "/" + tierName + "/" + rule.group() + ": mandatory group is disabled by rarity weights or zero caps");
                }

                // Positive-weight rarities that none of this rule's groups can supply. Notes from
                // all rules are collected and reported as a single warning for the tier.
                List<String> excludedRarities = tier.rarityWeights().entrySet().stream()
                        .filter(LootProfileLoader::hasPositiveWeight)
                        .map(Map.Entry::getKey)
                        .filter(rarity -> isExcluded(groupAvailableRarities, rarity))
                        .sorted()
                        .toList();

                if (rule.max() > 0 && !excludedRarities.isEmpty()) {
                    groupRarityNotes.add(rule.group() + " excludes [" + String.join(", ", excludedRarities) + "]");
                }
            }

            if (!groupRarityNotes.isEmpty()) {
                report.warning(
                        profileName + "/" + tierName
                                + ": rarity weights are normalized within each eligible group: "
                                + String.join("; ", groupRarityNotes)
                );
            }

            // Sums the min of every rule with a valid range and a non-blank group, counting
            // negative mins as 0. Example: mins 1, 1, 0, 1, 0 give 3. A sum of 7 with rolls.max 6
            // is an error; a sum of 5 with rolls 4 to 6 only warns.
            long mandatoryMinimum = tier.slotRules().stream()
                    .filter(LootProfileLoader::isValidSlotRule)
                    .mapToLong(LootProfileLoader::minAsLong)
                    .sum();

            if (mandatoryMinimum > tier.rolls().max()) {
                report.error(
                        profileName + "/" + tierName
                                + ": mandatory slot-rule minimum " + mandatoryMinimum
                                + " exceeds rolls.max " + tier.rolls().max()
                                + "; the configured guarantees cannot be satisfied"
                );
            } else if (mandatoryMinimum > tier.rolls().min()) {
                report.warning(
                        profileName + "/" + tierName
                                + ": rolls.min is below mandatory slot-rule minimum " + mandatoryMinimum
                                + "; generation reserves this minimum before optional loot"
                );
            }
        }
    }

    /**
     * A null entry or blank id stops here, so it is not counted for duplicates either. After that,
     * every check runs even when an earlier one failed, so one entry can produce several messages.
     */
    private void validateEntry(
            String profileName,
            LootProfile profile,
            LootEntry entry,
            LootValidationReport report,
            Map<String, Integer> groupCounts,
            Map<String, Set<String>> rarityByGroup,
            Set<String> duplicateKeys
    ) {
        if (entry == null) {
            report.error(profileName + ": item entry is null");
            return;
        }

        if (entry.id().isBlank()) {
            report.error(profileName + ": item entry has empty id");
            return;
        }

        if (entry.group().isBlank()) {
            report.error(profileName + "/" + entry.id() + ": item has empty group");
        }

        if (!profile.rarities().contains(entry.rarity())) {
            report.error(profileName + "/" + entry.id() + ": invalid rarity " + entry.rarity());
        }

        // Needs a valid range and a max above 0, so a count of {min 0, max 0} is rejected.
        if (!entry.count().isValid() || entry.count().max() <= 0) {
            report.error(profileName + "/" + entry.id() + ": invalid count range");
        }

        // Only a warning: the entry stays in the profile, but it is left out of groupCounts and
        // rarityByGroup.
        if (entry.weight() <= 0) {
            report.warning(profileName + "/" + entry.id() + ": weight <= 0, item will be ignored");
        }

        if (entry.maxPerCrate() < 0) {
            report.error(profileName + "/" + entry.id() + ": max_per_crate cannot be negative");
        }

        boolean nbtValid = true;

        // NBT text is checked by TagParser.m_129359_. If that throws, the error message is
        // reported and the entry is kept out of the valid-item maps.
        if (!entry.nbt().isBlank()) {
            try {
                TagParser.m_129359_(entry.nbt());
            } catch (Exception e) {
                nbtValid = false;
                report.error(profileName + "/" + entry.id() + ": invalid NBT: " + e.getMessage());
            }
        }

        // resolveItem reports its own error, and an unresolved entry is never counted as a valid
        // item.
        Optional<Item> itemOpt = resolveItem(entry.id(), report, profileName);

        if (itemOpt.isPresent()) {
            Item item = itemOpt.get();
            // A count max above the value from item.m_7968_().m_41741_() only warns, and the
            // message says it is split across crate slots.
            int maxStack = item.m_7968_().m_41741_();

            if (entry.count().max() > maxStack) {
                report.warning(
                        profileName + "/" + entry.id()
                                + ": count max is larger than item max stack size; it will be split across crate slots"
                );
            }

            // These conditions repeat the checks above, so only an entry that passed all of them
            // is counted toward its group and rarity.
            if (nbtValid
                    && entry.count().isValid()
                    && entry.count().max() > 0
                    && entry.maxPerCrate() >= 0
                    && entry.weight() > 0
                    && profile.rarities().contains(entry.rarity())
                    && !entry.group().isBlank()) {
                groupCounts.merge(entry.group(), 1, Integer::sum);
                rarityByGroup.computeIfAbsent(entry.group(), LootProfileLoader::newStringSet).add(entry.rarity());
            }
        }

        for (LinkedGroupRule link : entry.linkedGroups()) {
            if (link == null) {
                report.error(profileName + "/" + entry.id() + ": linked_group is null");
                continue;
            }

            if (link.group().isBlank()) {
                report.error(profileName + "/" + entry.id() + ": linked_group is empty");
            }

            if (!link.isValidRange()) {
                report.error(profileName + "/" + entry.id() + "/" + link.group() + ": linked_group min > max");
            }
        }

        // weight, count and max_per_crate are not part of the key, so entries that differ only in
        // those fields count as duplicates. The NBT is passed through normalizeNbt first, so texts
        // that parse to the same string match.
        String duplicateKey = entry.id()
                + "|" + entry.group()
                + "|" + entry.rarity()
                + "|" + normalizeNbt(entry.nbt());

        if (!duplicateKeys.add(duplicateKey)) {
            report.warning(profileName + "/" + entry.id() + ": duplicate item id/group/rarity/NBT combination");
        }
    }

    /**
     * Blank NBT becomes "". Text that does not parse falls back to the trimmed text, so two
     * unparsable strings compare as written.
     */
    private String normalizeNbt(String nbt) {
        if (nbt == null || nbt.isBlank()) {
            return "";
        }

        try {
            return TagParser.m_129359_(nbt).toString();
        } catch (Exception e) {
            return nbt.trim();
        }
    }

    /**
     * An id that ResourceLocation rejects, such as one with uppercase letters like
     * "Minecraft:Stone", is reported as invalid. A well-formed id is reported as not found when
     * getValue gives null, the registry lacks the key, or the result is Items.f_41852_.
     */
    private Optional<Item> resolveItem(String id, LootValidationReport report, String profileName) {
        try {
            ResourceLocation loc = new ResourceLocation(id);
            Item item = ForgeRegistries.ITEMS.getValue(loc);

            if (item == null
                    || !ForgeRegistries.ITEMS.containsKey(loc)
                    || item == Items.f_41852_) {
                report.error(profileName + "/" + id + ": item id not found");
                return Optional.empty();
            }

            return Optional.of(item);
        } catch (ResourceLocationException e) {
            report.error(profileName + "/" + id + ": invalid item id");
            return Optional.empty();
        }
    }

    /**
     * Copies the bundled profile only when default.json is absent, so edits to an existing
     * default.json are never overwritten. A missing resource becomes an IOException that reload
     * reports as a directory-preparation failure.
     */
    private void ensureDefaultProfile(Path dir) throws IOException {
        Path defaultProfile = dir.resolve("default.json");

        if (Files.exists(defaultProfile)) {
            return;
        }

        try (InputStream resource = LootProfileLoader.class.getResourceAsStream(DEFAULT_PROFILE_RESOURCE)) {
            if (resource == null) {
                throw new IOException("missing bundled default profile " + DEFAULT_PROFILE_RESOURCE);
            }

            Files.copy(resource, defaultProfile);
        }
    }

    /**
     * Skeleton with schema 1, the six rarity names, and empty tiers and items. The tiers are
     * filled in by repairProfile the first time the file is loaded.
     */
    private JsonObject newProfileJson(String profile) {
        JsonObject root = new JsonObject();

        root.addProperty("schema", 1);
        root.addProperty("profile", profile);

        JsonArray rarities = new JsonArray();

        rarities.add("common");
        rarities.add("uncommon");
        rarities.add("rare");
        rarities.add("epic");
        rarities.add("legendary");
        rarities.add("mythic");

        root.add("rarities", rarities);
        root.add("tiers", new JsonObject());
        root.add("items", new JsonArray());

        return root;
    }

    /**
     * Copies the file to backups/<kind>/<name>_<stamp>.json, so default.json becomes
     * default_<stamp>.json. REPLACE_EXISTING means a second backup in the same millisecond
     * overwrites the first rather than failing.
     */
    private void backupProfile(Path file, String kind) throws IOException {
        if (!Files.exists(file)) {
            return;
        }

        Path backupDir = backupsDir(kind);
        Files.createDirectories(backupDir);

        String stamp = BACKUP_TIME_FORMAT.format(Instant.now());
        Path backup = backupDir.resolve(stripJsonSuffix(file.getFileName().toString()) + "_" + stamp + ".json");

        Files.copy(file, backup, StandardCopyOption.REPLACE_EXISTING);
    }

    private void writeJsonAtomically(Path target, JsonObject root) throws IOException {
        Files.createDirectories(target.getParent());

        // The temporary file sits next to the target, so the move below stays on one file system.
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");

        try (Writer writer = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8)) {
            gson.toJson(root, writer);
        }

        try {
            // When the atomic move succeeds, anyone reading the target sees either the old file or
            // the complete new one, never a partly written file.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException atomicUnsupported) {
            // Fall back to a plain replace where atomic moves are not supported.
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private String stripJsonSuffix(String name) {
        return name.endsWith(".json")
                ? name.substring(0, name.length() - ".json".length())
                : name;
    }

    /**
     * Replaces each character other than letters, digits, _, :, - and . with _, then cuts the
     * result to maxLength. Colons are kept so that item ids such as "minecraft:stone" pass
     * unchanged. Example: "My Crate/1" becomes "My_Crate_1"; null gives "".
     */
    public static String safeId(String value, int maxLength) {
        if (value == null) {
            return "";
        }

        String safe = value.replaceAll("[^a-zA-Z0-9_:\\-.]", "_");
        return safe.substring(0, Math.min(safe.length(), maxLength));
    }

    /**
     * Outcome of an edit, with a message that can be shown to the player who asked for it.
     */
    public record EditResult(boolean success, String message) {
    }

    /**
     * Factory for computeIfAbsent; the group key it receives is not needed.
     */
    private static Set<String> newStringSet(String ignored) {
        return new HashSet<>();
    }

    /**
     * Counts a negative min as 0 in the mandatory-minimum sum.
     */
    private static long minAsLong(SlotRule slotRule) {
        return Math.max(0, slotRule.min());
    }

    /**
     * Rules with min > max or a blank group are left out of the mandatory-minimum sum; they are
     * reported on their own elsewhere.
     */
    private static boolean isValidSlotRule(SlotRule slotRule) {
        return slotRule != null
                && slotRule.isValidRange()
                && !slotRule.group().isBlank();
    }

    private static boolean isExcluded(Set<String> availableRarities, String rarity) {
        return !availableRarities.contains(rarity);
    }

    private static boolean hasPositiveWeight(Map.Entry<String, Integer> weightEntry) {
        return weightEntry.getValue() != null && weightEntry.getValue() > 0;
    }

    /**
     * A null or non-positive weight makes the result false before the cap is checked.
     */
    private static boolean isEnabledWithinCap(
            Set<String> groupAvailableRarities,
            CrateTierRules tier,
            Map.Entry<String, Integer> weightEntry
    ) {
        return weightEntry.getValue() != null
                && weightEntry.getValue() > 0
                && groupAvailableRarities.contains(weightEntry.getKey())
                && RaritySelector.belowCap(weightEntry.getKey(), tier.rarityCaps(), Map.of());
    }

    private static Stream<String> valuesStream(Map.Entry<String, Set<String>> entry) {
        return entry.getValue().stream();
    }

    private static boolean ruleMatchesEntry(SlotRule slotRule, Map.Entry<String, Set<String>> groupEntry) {
        return LootGroupMatcher.matches(slotRule.group(), groupEntry.getKey());
    }

    private static boolean matchesSlotRule(SlotRule slotRule, String group) {
        return LootGroupMatcher.matches(slotRule.group(), group);
    }

    private static boolean isNotInSet(Set<String> availableTierRarities, String rarity) {
        return !availableTierRarities.contains(rarity);
    }

    private static boolean hasPositiveWeightValue(Map.Entry<String, Integer> weightEntry) {
        return weightEntry.getValue() != null && weightEntry.getValue() > 0;
    }

    /**
     * Passes the given report through to resolveItem, so the simple-tier count can use its silent
     * report.
     */
    private boolean resolvesItem(LootValidationReport report, String profileName, LootEntry item) {
        return resolveItem(item.id(), report, profileName).isPresent();
    }

    private static boolean isNotEmptyTaczAttachment(LootEntry item) {
        return !TaczIntegrationService.isEmptyTaczAttachment(item.id(), item.nbt());
    }

    private static boolean isNotEmptyTaczAmmo(LootEntry item) {
        return !TaczIntegrationService.isEmptyTaczAmmo(item.id(), item.nbt());
    }

    private static boolean isNotEmptyTaczGun(LootEntry item) {
        return !TaczIntegrationService.isEmptyTaczGun(item.id(), item.nbt());
    }

    private static boolean hasId(LootEntry item) {
        return !item.id().isBlank();
    }

    /**
     * A null index from the caller's collection is dropped rather than unboxed.
     */
    private static boolean isValidIndex(JsonArray items, Integer index) {
        return index != null && index >= 0 && index < items.size();
    }

    /**
     * Null stacks are filtered here as well as stacks for which m_41619_() is true.
     */
    private static boolean isNonEmptyStack(ItemStack stack) {
        return stack != null && !stack.m_41619_();
    }
}
