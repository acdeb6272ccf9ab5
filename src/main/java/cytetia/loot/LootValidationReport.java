package cytetia.loot;

import cytetia.CyteTiaMod;

import java.util.ArrayList;
import java.util.List;

/**
 * Errors and warnings collected while loading and validating loot profiles, in the order found;
 * each one also goes to the server log as it is found.
 */
public class LootValidationReport {
    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    public void error(String message) {
        errors.add(message);
        CyteTiaMod.LOGGER.error("CyteTia: {}", message);
    }

    public void warning(String message) {
        warnings.add(message);
        CyteTiaMod.LOGGER.warn("CyteTia: {}", message);
    }

    /**
     * Returns the live list, not a copy; a caller that keeps it sees later additions.
     */
    public List<String> errors() {
        return errors;
    }

    public List<String> warnings() {
        return warnings;
    }

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    /**
     * Appends the other report's errors and warnings after this report's own.
     */
    public void merge(LootValidationReport other) {
        errors.addAll(other.errors);
        warnings.addAll(other.warnings);
    }
}
