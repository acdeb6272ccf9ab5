/*
 * Turns a requested config name into the path of one ".json" file directly inside a directory. It
 * returns null for a blank or over-64-character name, a rooted or multi-part name, a name the file
 * system rejects, or a result outside that directory.
 */
package cytetia.config;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;

public final class ConfigJsonPath {
    private ConfigJsonPath() {
    }

    /** Resolves name to a ".json" file directly inside configDirectory, or null if it would escape it. */
    public static Path resolve(Path configDirectory, String name) {
        if (name == null || name.isBlank() || name.length() > 64) {
            return null;
        }
        try {
            Path root = configDirectory.toAbsolutePath().normalize();
            // The name is parsed by configDirectory's own file system, so that system's separators
            // and naming rules apply.
            Path fileName = configDirectory.getFileSystem().getPath(name + ".json");
            if (fileName.getRoot() != null || fileName.getNameCount() != 1) {
                return null;
            }
            Path resolved = root.resolve(fileName).normalize();
            return root.equals(resolved.getParent()) ? resolved : null;
        } catch (InvalidPathException ignored) {
            return null;
        }
    }
}
