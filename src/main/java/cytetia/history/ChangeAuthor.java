package cytetia.history;

import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * Who made a change, to what, and when. Stored as JSON in the meta of profiles, tiers, entries
 * and presets, as NBT on crates, and appended to the change log.
 */
public record ChangeAuthor(UUID playerUuid, String playerName, long changedAtMillis, String action, String targetType, String targetId, String summary) {
    /**
     * Changes made without a player (console, API, defaults) carry the all-zero UUID.
     */
    public static final UUID SYSTEM_UUID = new UUID(0L, 0L);
    /**
     * Paired with SYSTEM_UUID in system().
     */
    public static final String SYSTEM_NAME = "System";

    /**
     * Uses the server's default time zone, so the same millis print differently on hosts in other
     * zones.
     */
    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
            .withZone(ZoneId.systemDefault());

    /**
     * Stamps the change with the current time; a null player is treated as the system.
     */
    public static ChangeAuthor of(ServerPlayer player, String action, String targetType, String targetId, String summary) {
        if (player == null) {
            return system(action, targetType, targetId, summary);
        }
        return new ChangeAuthor(player.m_20148_(), player.m_36316_().getName(), System.currentTimeMillis(), action, targetType, targetId, summary);
    }

    /**
     * Also reached from of() when the player is null.
     */
    public static ChangeAuthor system(String action, String targetType, String targetId, String summary) {
        return new ChangeAuthor(SYSTEM_UUID, SYSTEM_NAME, System.currentTimeMillis(), action, targetType, targetId, summary);
    }

    /**
     * Server-local time, e.g. 2024-05-01 18:30:00.
     */
    public String formattedTime() {
        return FORMATTER.format(Instant.ofEpochMilli(changedAtMillis));
    }

    /**
     * The formatted time is written for people reading the file; fromJson reads the millis.
     */
    public JsonObject toProfileJson() {
        JsonObject json = new JsonObject();
        json.addProperty("uuid", playerUuid.toString());
        json.addProperty("name", playerName);
        json.addProperty("time", changedAtMillis);
        json.addProperty("formatted_time", formattedTime());
        json.addProperty("action", action);
        json.addProperty("target_type", targetType);
        json.addProperty("target_id", targetId);
        json.addProperty("summary", summary);
        return json;
    }

    /**
     * Missing texts read as empty and a missing time as zero.
     */
    public static ChangeAuthor fromJson(JsonObject json) {
        // The uuid has no fallback: a missing or non-UUID value makes UUID.fromString throw
        // IllegalArgumentException, and a non-numeric time throws NumberFormatException.
        return new ChangeAuthor(
                UUID.fromString(string(json, "uuid")),
                string(json, "name"),
                json.has("time") && json.get("time").isJsonPrimitive() ? json.get("time").getAsLong() : 0L,
                string(json, "action"),
                string(json, "target_type"),
                string(json, "target_id"),
                string(json, "summary")
        );
    }

    /**
     * NBT keys are camelCase where the JSON keys use underscores, so each form can only be read
     * back by its own loader.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("uuid", playerUuid.toString());
        tag.m_128359_("name", playerName);
        tag.m_128356_("time", changedAtMillis);
        tag.m_128359_("action", action);
        tag.m_128359_("targetType", targetType);
        tag.m_128359_("targetId", targetId);
        tag.m_128359_("summary", summary);
        return tag;
    }

    /**
     * Keys must match save(); NBT holds only the millis, never the formatted time.
     */
    public static ChangeAuthor load(CompoundTag tag) {
        return new ChangeAuthor(
                UUID.fromString(tag.m_128461_("uuid")),
                tag.m_128461_("name"),
                tag.m_128454_("time"),
                tag.m_128461_("action"),
                tag.m_128461_("targetType"),
                tag.m_128461_("targetId"),
                tag.m_128461_("summary")
        );
    }

    /**
     * An object, an array or JSON null under the key also reads as empty.
     */
    private static String string(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : "";
    }
}
