// Stand-in for Forge's net.minecraftforge.common.ForgeConfigSpec: a tree of typed settings with
// defaults, ranges and comments, stored in a TOML file (night-config) under the config folder.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ForgeConfigSpec {
    private static final Logger LOGGER = LoggerFactory.getLogger(ForgeConfigSpec.class);

    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    /**
     * Host-only: reads the file (UTF-8); a missing file, a missing key or a value of the wrong type
     * or out of range gets the default, and the file is then (re)written with every key and its
     * comment.
     */
    public void load(Path file) {
        CommentedConfig stored = null;
        if (Files.exists(file)) {
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                stored = new TomlParser().parse(reader);
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Config {} could not be read, using defaults: {}", file, e.toString());
            }
        }
        boolean corrected = stored == null;
        for (ConfigValue<?> value : values) {
            Object raw = stored == null ? null : stored.get(value.path);
            if (!value.accept(raw)) {
                if (stored != null) {
                    LOGGER.warn("Config {}: {} = {} is invalid, using default {}", file,
                            String.join(".", value.path), raw, value.defaultValue);
                }
                corrected = true;
            }
        }
        if (corrected) {
            save(file);
        }
    }

    private void save(Path file) {
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> value : values) {
            config.set(value.path, value.get());
            if (value.comment != null) {
                config.setComment(value.path, value.comment);
            }
        }
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new TomlWriter().write(config, writer);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String comment) {
            this.pendingComment = comment;
            return this;
        }

        /**
         * A comment pending when a section is pushed stays pending here and goes to the next
         * defined value; Forge's builder attaches it to the section itself and clears it.
         */
        public Builder push(String name) {
            section.add(name);
            return this;
        }

        /**
         * Popping with no open section throws IndexOutOfBoundsException here; Forge's builder
         * checks the count and throws IllegalArgumentException.
         */
        public Builder pop() {
            section.remove(section.size() - 1);
            return this;
        }

        @SuppressWarnings("unchecked")
        public <T> ConfigValue<T> define(String key, T defaultValue) {
            Class<T> type = (Class<T>) defaultValue.getClass();
            return add(new ConfigValue<T>(path(key), defaultValue, takeComment(null),
                    raw -> type.isInstance(raw) ? type.cast(raw) : null));
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue, takeComment(null)));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, takeComment("Range: " + min + " ~ " + max), min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values);
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(section);
            path.add(key);
            return List.copyOf(path);
        }

        private String takeComment(String rangeLine) {
            String comment = pendingComment;
            pendingComment = null;
            if (rangeLine == null) {
                return comment;
            }
            return comment == null ? rangeLine : comment + "\n" + rangeLine;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }
    }

    public static class ConfigValue<T> {
        private final List<String> path;
        private final T defaultValue;
        private final String comment;
        // Turns a raw TOML value into a valid setting, or null when it is not one.
        private final Function<Object, T> reader;
        private T value;

        ConfigValue(List<String> path, T defaultValue, String comment, Function<Object, T> reader) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.reader = reader;
        }

        /** The loaded value, or the default before the config is loaded. */
        public T get() {
            return value == null ? defaultValue : value;
        }

        private boolean accept(Object raw) {
            T read = raw == null ? null : reader.apply(raw);
            this.value = read == null ? defaultValue : read;
            return read != null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int defaultValue, String comment, int min, int max) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n && (n instanceof Integer || n instanceof Long)
                    && n.longValue() >= min && n.longValue() <= max ? n.intValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double defaultValue, String comment, double min, double max) {
            super(path, defaultValue, comment, raw -> raw instanceof Number n
                    && n.doubleValue() >= min && n.doubleValue() <= max ? n.doubleValue() : null);
        }
    }
}
