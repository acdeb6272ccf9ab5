/*
 * Record holding a player id, player name and profile, whose constructor replaces any null
 * component with an empty string.
 */
package cytetia.gui_data;

public record LootEditorPresenceDto(String playerId, String playerName, String profile) {
    public LootEditorPresenceDto(String playerId, String playerName, String profile) {
        this.playerId = playerId == null ? "" : playerId;
        this.playerName = playerName == null ? "" : playerName;
        this.profile = profile == null ? "" : profile;
    }
}
