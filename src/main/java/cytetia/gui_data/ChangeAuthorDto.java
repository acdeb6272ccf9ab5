/*
 * Copies a ChangeAuthor into a flat set of public fields for GUI data, turning the player UUID
 * into a string.
 */
package cytetia.gui_data;

import cytetia.history.ChangeAuthor;

public class ChangeAuthorDto {
    public String uuid = "";
    public String name = "";
    public long changedAtMillis;
    public String formattedTime = "";
    public String action = "";
    public String targetType = "";
    public String targetId = "";
    public String summary = "";

    /**
     * A null author returns the default object, with empty strings and changedAtMillis 0, so
     * callers can pass a missing author straight through.
     */
    public static ChangeAuthorDto from(ChangeAuthor author) {
        ChangeAuthorDto dto = new ChangeAuthorDto();
        if (author == null) {
            return dto;
        }
        dto.uuid = author.playerUuid().toString();
        dto.name = author.playerName();
        dto.changedAtMillis = author.changedAtMillis();
        dto.formattedTime = author.formattedTime();
        dto.action = author.action();
        dto.targetType = author.targetType();
        dto.targetId = author.targetId();
        dto.summary = author.summary();
        return dto;
    }
}
