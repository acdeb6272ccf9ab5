/*
 * Determines once, while the enum loads, which release variant this build is. It does so by
 * reading a classpath properties resource and can produce a protocol string that embeds that
 * variant's id. A bad or unreadable resource throws IllegalStateException during class
 * initialisation rather than falling back.
 */
package cytetia.release;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public enum ReleaseVariant {
    INTERNAL("internal"),
    PUBLIC("public"),
    BETA("beta");

    /**
     * This is computed during enum initialisation after the constants exist, so parse can already
     * iterate values().
     */
    private static final ReleaseVariant CURRENT = loadCurrent();

    private final String id;

    ReleaseVariant(String id) {
        this.id = id;
    }

    public static ReleaseVariant current() {
        return CURRENT;
    }

    public String id() {
        return id;
    }

    /**
     * The id and argument are concatenated with no separator, so builds of different variants
     * always produce different protocol strings.
     */
    public String protocol(String serialization) {
        return "xo-0.5-" + id + "-proto" + serialization;
    }

    /**
     * Matching is exact and case-sensitive; null or any unknown value throws instead of
     * defaulting.
     */
    static ReleaseVariant parse(String value) {
        if (value != null) {
            for (ReleaseVariant variant : values()) {
                if (variant.id.equals(value)) {
                    return variant;
                }
            }
        }

        throw new IllegalStateException("CyteTia: invalid release variant. Reinstall a matching Northwind Labs build.");
    }

    // A missing properties resource means an internal build.
    private static ReleaseVariant loadCurrent() {
        // Try-with-resources closes the stream; getResourceAsStream yields null when the resource
        // is absent.
        try (InputStream stream = ReleaseVariant.class.getResourceAsStream("/cytetia/release-variant.properties")) {
            if (stream == null) {
                return INTERNAL;
            }

            Properties properties = new Properties();
            properties.load(stream);
            // A resource without a "variant" key passes null here, which parse rejects.
            return parse(properties.getProperty("variant"));
        } catch (IOException exception) {
            throw new IllegalStateException("CyteTia: cannot read release variant. Reinstall a matching Northwind Labs build.", exception);
        }
    }
}
