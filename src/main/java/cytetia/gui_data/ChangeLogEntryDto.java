/*
 * Converts a ChangeLogEntry into public GUI fields and adds a readable timestamp next to the raw
 * epoch milliseconds.
 */
package cytetia.gui_data;

import cytetia.history.ChangeLogEntry;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public class ChangeLogEntryDto {
    /**
     * Formats in the JVM's default time zone, so formattedTime shows server local time. For
     * example, 0 milliseconds on a UTC server prints 1970-01-01 00:00:00.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    public long time;
    public String formattedTime = "";
    public String playerUuid = "";
    public String playerName = "";
    public String action = "";
    public String targetType = "";
    public String targetId = "";
    public String summary = "";

    /**
     * Unlike ChangeAuthorDto.from, this has no null check, so entry must not be null.
     */
    public static ChangeLogEntryDto from(ChangeLogEntry entry) {
        ChangeLogEntryDto dto = new ChangeLogEntryDto();
        dto.time = entry.time();
        dto.formattedTime = FORMATTER.format(Instant.ofEpochMilli(entry.time()));
        dto.playerUuid = entry.playerUuid();
        dto.playerName = entry.playerName();
        dto.action = entry.action();
        dto.targetType = entry.targetType();
        dto.targetId = entry.targetId();
        dto.summary = entry.summary();
        return dto;
    }
}
