package cytetia.gui_data;

import cytetia.loot.LootValidationReport;

import java.util.ArrayList;
import java.util.List;

/**
 * A validation report's messages for the workbench; the no-arg form stands for "not validated
 * yet" and holds no messages.
 */
public class ValidationDto {
    public List<String> errors = new ArrayList<>();
    public List<String> warnings = new ArrayList<>();

    /**
     * Copies both lists, so messages the report gains later through its live lists never reach
     * this DTO.
     */
    public static ValidationDto from(LootValidationReport report) {
        ValidationDto dto = new ValidationDto();
        dto.errors = new ArrayList<>(report.errors());
        dto.warnings = new ArrayList<>(report.warnings());
        return dto;
    }
}
