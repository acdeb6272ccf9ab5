/*
 * Decides whether a match start must be refused, and maps each refusal to a message and a short
 * id. The checks run in a fixed order: BRR checks apply only to external starts whose controller
 * begins with "brr", then the strict-whitelist rule is checked against validation errors, and the
 * first failing rule wins.
 */
package cytetia.api;

import java.util.Locale;

public final class ExternalMatchStartPolicy {
    private ExternalMatchStartPolicy() {
    }

    public static Refusal evaluate(
        String controller,
        boolean external,
        boolean integrationEnabled,
        boolean syncEnabled,
        boolean strictWhitelist,
        boolean hasErrors
    ) {
        // For example, an external "BRR-Main" start with integration off returns
        // BRR_INTEGRATION_DISABLED even if sync is also off and errors exist. An internal start
        // with the same name skips straight to the strict check.
        if (external && isBrrController(controller)) {
            if (!integrationEnabled) {
                return Refusal.BRR_INTEGRATION_DISABLED;
            }
            if (!syncEnabled) {
                return Refusal.BRR_SYNC_DISABLED;
            }
        }
        if (strictWhitelist && hasErrors) {
            return Refusal.STRICT_VALIDATION;
        }
        return Refusal.NONE;
    }

    public static boolean isBrrController(String controller) {
        // Trims and lowercases with the ROOT locale, so " Brr-1" matches; null never does.
        return controller != null && controller.trim().toLowerCase(Locale.ROOT).startsWith("brr");
    }

    public static String message(Refusal refusal) {
        return switch (refusal) {
            case BRR_INTEGRATION_DISABLED -> "BRR integration is disabled in CyteTia config";
            case BRR_SYNC_DISABLED -> "BRR match sync is disabled in CyteTia config";
            case STRICT_VALIDATION -> "Strict whitelist refused match start because validation has errors";
            case NONE -> "";
        };
    }

    public enum Refusal {
        /**
         * NONE carries an empty id and message, matching the empty text used for no refusal.
         */
        NONE(""),
        BRR_INTEGRATION_DISABLED("brr_integration_disabled"),
        BRR_SYNC_DISABLED("brr_sync_disabled"),
        STRICT_VALIDATION("strict_validation");

        private final String id;

        Refusal(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }
}
