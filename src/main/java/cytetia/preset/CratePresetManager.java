/*
 * Presets live in a map keyed by id, filled by reload from the .json files of the presets
 * directory after default files are written where missing. savePreset and deletePreset change disk
 * first, after copying the current file to a time-stamped backup, and only then update the map and
 * record a change-log entry, so a failed write leaves the map as it was. reload empties the map
 * before reading, so a preset whose file was removed disappears on the next reload.
 */
package cytetia.preset;

import cytetia.CyteTiaMod;
import cytetia.config.ConfigJsonPath;
import cytetia.config.LootProfileLoader;
import cytetia.history.ChangeAuthor;
import cytetia.history.ChangeLogManager;
import cytetia.loot.SimpleLootSettings;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Keeps the in-memory preset map in step with the JSON files under config/cytetia/presets, with
 * backups and change-log entries on each edit.
 */
public class CratePresetManager {
    /**
     * Millisecond precision keeps backups of the same file distinct when saves follow within one
     * second.
     */
    private static final DateTimeFormatter BACKUP_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss_SSS").withZone(ZoneId.systemDefault());

    /**
     * Output is pretty-printed, and HTML escaping is off so characters such as < and & are written
     * literally rather than as unicode escapes.
     */
    private final Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    /**
     * Insertion order follows the sorted file order from reload; saving an existing id replaces it
     * in place, a new id is appended.
     */
    private final Map<String, CratePreset> presets = new LinkedHashMap<>();

    public void reload() {
        // Clearing first means a failure part way through leaves only the presets read so far.
        presets.clear();
        try {
            Files.createDirectories(presetsDir());
            // Defaults are written before listing so they are picked up in the same pass; a
            // deleted default file comes back on every reload.
            createDefaultPresets();
            try (Stream<Path> files = Files.list(presetsDir())) {
                // Files load in sorted path order, so if two files hold the same id the later one
                // wins in the map.
                files.filter(CratePresetManager::isJsonFile).sorted().forEach(this::loadPreset);
            }
        } catch (IOException e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to load crate presets", e);
        }
    }

    public Collection<CratePreset> presets() {
        // This is the live values view, so callers see later reloads and saves.
        return presets.values();
    }

    public Optional<CratePreset> get(String id) {
        return Optional.ofNullable(presets.get(id));
    }

    public Path presetsDir() {
        return FMLPaths.CONFIGDIR.get().resolve("cytetia").resolve("presets");
    }

    public boolean savePreset(CratePreset preset, ServerPlayer actor, String action) {
        // The id goes through safeId with 64 and is written back onto the preset, so map key, file
        // name and stored id agree; a blank result is rejected.
        String id = LootProfileLoader.safeId(preset.id(), 64);
        if (id.isBlank()) {
            return false;
        }
        preset.setId(id);
        ChangeAuthor author = ChangeAuthor.of(actor, action, "crate_preset", id,
                "Saved preset " + id + " -> profile=" + preset.profile() + " tier=" + preset.tier());
        // Authorship is stamped into meta before the write so it ends up in the saved file.
        preset.setLastModifiedBy(author);
        Path file = ConfigJsonPath.resolve(presetsDir(), id);
        // A null result from resolve aborts the save before any file is touched.
        if (file == null) {
            return false;
        }
        try {
            Files.createDirectories(file.getParent());
            // The existing file, if any, is backed up before being overwritten; the map and change
            // log change only after the write succeeds.
            backupPreset(file);
            writePreset(file, preset);
            presets.put(id, preset);
            ChangeLogManager.record(author);
            return true;
        } catch (IOException e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to save preset {}", id, e);
            return false;
        }
    }

    public boolean deletePreset(String id, ServerPlayer actor) {
        // Same sanitising as savePreset, so the id maps to the same file name used there.
        id = LootProfileLoader.safeId(id, 64);
        Path file = ConfigJsonPath.resolve(presetsDir(), id);
        // An unknown id returns false without touching the map or change log.
        if (file == null || !Files.exists(file)) {
            return false;
        }
        try {
            backupPreset(file);
            Files.delete(file);
            presets.remove(id);
            ChangeLogManager.record(ChangeAuthor.of(actor, "DELETE_PRESET", "crate_preset", id, "Deleted preset " + id));
            return true;
        } catch (IOException e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to delete preset {}", id, e);
            return false;
        }
    }

    private void loadPreset(Path file) {
        try (var reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            CratePreset preset = gson.fromJson(reader, CratePreset.class);
            // Files that parse to null, such as empty ones, or carry a blank id are skipped; the
            // map key comes from the id inside the file, not the file name.
            if (preset != null && !preset.id().isBlank()) {
                presets.put(preset.id(), preset);
            }
        } catch (Exception e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to parse preset {}", file, e);
        }
    }

    private void createDefaultPresets() throws IOException {
        Path basic = presetsDir().resolve("rare_default.json");
        if (!Files.exists(basic)) {
            writePreset(basic, new CratePreset("rare_default", "Rare Default", "default", "rare", "#3F76FF"));
        }
        Path simple = presetsDir().resolve("simple_random.json");
        if (!Files.exists(simple)) {
            CratePreset preset = new CratePreset("simple_random", "Simple Random", "default", "simple", "#DDDDDD");
            preset.setMode("simple");
            preset.setDescription("Random items from the full whitelist. Ignores rarity, weights and groups.");
            preset.setIcon("minecraft:chest");
            preset.setSimpleSettings(new SimpleLootSettings(2, 5, true, false));
            writePreset(simple, preset);
        }
    }

    private void backupPreset(Path file) throws IOException {
        // A preset being saved for the first time has nothing to back up.
        if (!Files.exists(file)) {
            return;
        }
        Path backupDir = FMLPaths.CONFIGDIR.get().resolve("cytetia").resolve("backups").resolve("presets");
        Files.createDirectories(backupDir);
        String stamp = BACKUP_TIME_FORMAT.format(Instant.now());
        // For example simple_random.json is copied as simple_random_<stamp>.json in the backups
        // folder.
        String name = file.getFileName().toString().replace(".json", "_" + stamp + ".json");
        Files.copy(file, backupDir.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }

    private void writePreset(Path file, CratePreset preset) throws IOException {
        Files.createDirectories(file.getParent());
        // Write to a temp file first, then move it over the target
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try (var writer = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
            gson.toJson(preset, writer);
        }
        try {
            // ATOMIC_MOVE is tried first; where the file system refuses it an IOException is
            // thrown and the plain replacing move is used instead.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static boolean isJsonFile(Path path) {
        // Matching is case-sensitive, so files ending in .JSON are ignored.
        return path.getFileName().toString().endsWith(".json");
    }
}
