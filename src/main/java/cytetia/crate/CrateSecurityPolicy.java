package cytetia.crate;

public final class CrateSecurityPolicy {
    private CrateSecurityPolicy() {}

    public static boolean shouldMaterializeLoot(boolean registryEnabled, boolean generatedForMatch) {
        // Loot is materialized when the registry is enabled, or when nothing was generated for the
        // match yet.
        return registryEnabled || !generatedForMatch;
    }

    public static boolean shouldProtectFromDestruction(boolean protectionEnabled, boolean locked, boolean opened) {
        // Only a crate that is both locked and opened loses protection.
        return protectionEnabled && (!locked || !opened);
    }

    public static boolean canOpen(boolean locked) {
        return !locked;
    }
}
