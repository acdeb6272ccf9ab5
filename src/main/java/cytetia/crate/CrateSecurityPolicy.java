package cytetia.crate;

public final class CrateSecurityPolicy {
    private CrateSecurityPolicy() {}

    public static boolean shouldMaterializeLoot(boolean opened, boolean disableExtractUnopened) {
        // Loot is materialized when the crate is opened, or when extracting from unopened crates
        // is not disabled.
        return opened || !disableExtractUnopened;
    }

    public static boolean shouldProtectFromDestruction(boolean protectionEnabled, boolean opened, boolean generatedForCurrentMatch) {
        // Only a crate that is both opened and generated for the current match loses protection.
        return protectionEnabled && (!opened || !generatedForCurrentMatch);
    }

    public static boolean canOpen(boolean spectator) {
        return !spectator;
    }
}
