// Stand-in for Minecraft's net.minecraft.locale.Language: English translations read from
// assets/<namespace>/lang/en_us.json on the classpath. A key like "tooltip.cytetia.x" is looked
// up in the files of each namespace named by one of its dot-separated parts; unknown keys stay
// as they are.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, Map<String, String>> byNamespace = new HashMap<>();

    public static Language getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Minecraft, where the instance holds only the selected language's loaded translations,
     * this stub loads each namespace's file lazily on first use and caches it, an empty map
     * included.
     */
    public synchronized String getOrDefault(String key) {
        for (String part : key.split("\\.")) {
            String value = namespace(part).get(key);
            if (value != null) {
                return value;
            }
        }
        String value = namespace("minecraft").get(key);
        return value != null ? value : key;
    }

    private Map<String, String> namespace(String namespace) {
        return byNamespace.computeIfAbsent(namespace, Language::load);
    }

    private static Map<String, String> load(String namespace) {
        Map<String, String> translations = new HashMap<>();
        if (!namespace.matches("[a-z0-9_.-]+")) {
            return translations;
        }
        ClassLoader loader = Language.class.getClassLoader();
        try (InputStream in = loader.getResourceAsStream("assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) {
                return translations;
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                    translations.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        } catch (IOException | RuntimeException e) {
            // A malformed file throws here, whereas Minecraft's client language loading logs a
            // warning and skips the file.
            throw new IllegalStateException("Bad language file for namespace " + namespace, e);
        }
        return translations;
    }
}
