package cytetia.history;

/**
 * One line of the change log: a ChangeAuthor flattened to plain values, so it is written to the
 * log file and sent to clients as JSON.
 */
public record ChangeLogEntry(long time, String playerUuid, String playerName, String action, String targetType, String targetId, String summary) {
    /**
     * Field for field; the time stays epoch millis and the UUID becomes its standard string form.
     */
    public static ChangeLogEntry from(ChangeAuthor author) {
        return new ChangeLogEntry(author.changedAtMillis(), author.playerUuid().toString(), author.playerName(), author.action(), author.targetType(), author.targetId(), author.summary());
    }
}
