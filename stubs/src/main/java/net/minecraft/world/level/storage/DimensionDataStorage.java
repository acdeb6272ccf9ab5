// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: loads each named
// SavedData on first use from <world>/data/<name>.dat (SNBT text: {DataVersion:..,data:{..}}) and
// writes dirty ones back on save.
package net.minecraft.world.level.storage;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final int DATA_VERSION = 3465;

    private final Path dataFolder;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    /**
     * computeIfAbsent(load, create, name): the cached data, else the data read from its file,
     * else a new one.
     */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) {
            return (T) cached;
        }
        CompoundTag stored = read(name);
        T data = stored != null ? load.apply(stored) : create.get();
        cache.put(name, data);
        return data;
    }

    /** save(): writes every dirty data file and clears its dirty flag. */
    public void m_78151_() {
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            SavedData data = entry.getValue();
            if (!data.m_77764_()) {
                continue;
            }
            CompoundTag root = new CompoundTag();
            root.m_128405_("DataVersion", DATA_VERSION);
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dataFolder);
                Files.writeString(file(entry.getKey()), root.toString() + "\n", StandardCharsets.UTF_8);
            } catch (IOException e) {
                // Minecraft logs a failed write and goes on; this stub throws, so later dirty
                // entries stay unsaved.
                throw new UncheckedIOException("Could not save data " + entry.getKey(), e);
            }
            data.m_77760_(false);
        }
    }

    private CompoundTag read(String name) {
        Path file = file(name);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            // The stored DataVersion is ignored; Minecraft instead upgrades older data, and logs a
            // read failure rather than throwing.
            return TagParser.m_129359_(Files.readString(file, StandardCharsets.UTF_8).trim()).m_128469_("data");
        } catch (IOException | CommandSyntaxException e) {
            throw new IllegalStateException("Could not read data " + file + ": " + e.getMessage(), e);
        }
    }

    private Path file(String name) {
        return dataFolder.resolve(name + ".dat");
    }
}
