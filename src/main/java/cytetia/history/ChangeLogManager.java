package cytetia.history;

import cytetia.CyteTiaMod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Appends every recorded change to config/cytetia/change_log.jsonl, one JSON object per line, so
 * the history survives restarts.
 */
public final class ChangeLogManager {
    /**
     * No pretty printing, so each entry stays on one line; without HTML escaping, characters like
     * < and & are written as they are.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private ChangeLogManager() {
    }

    public static Path logFile() {
        return FMLPaths.CONFIGDIR.get().resolve("cytetia").resolve("change_log.jsonl");
    }

    /**
     * A write failure is logged and otherwise ignored, so an edit never fails because of its log.
     */
    public static synchronized void record(ChangeAuthor author) {
        if (author == null) {
            return;
        }
        Path file = logFile();
        try {
            Files.createDirectories(file.getParent());
            String line = GSON.toJson(ChangeLogEntry.from(author)) + System.lineSeparator();
            Files.writeString(file, line, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to write change log {}", file, e);
        }
    }

    /**
     * Newest first; at most limit entries.
     */
    public static synchronized List<ChangeLogEntry> readRecent(int limit) {
        Path file = logFile();
        // A limit of zero or less, or no log file yet, gives an empty list.
        if (limit <= 0 || !Files.exists(file)) {
            return List.of();
        }
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            CyteTiaMod.LOGGER.warn("CyteTia: failed to read change log {}", file, e);
            return List.of();
        }
        List<ChangeLogEntry> entries = new ArrayList<>();
        // Walks back from the last line, so the newest comes first, and stops once limit entries
        // are taken.
        for (int i = lines.size() - 1; i >= 0 && entries.size() < limit; i--) {
            entries.add(GSON.fromJson(lines.get(i), ChangeLogEntry.class));
        }
        return Collections.unmodifiableList(entries);
    }
}
