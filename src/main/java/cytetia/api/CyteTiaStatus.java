/*
 * Plain value holder for match id, match seed and marked-crate count.
 */
package cytetia.api;

public record CyteTiaStatus(int currentMatchId, long matchSeed, int markedCrates) {
}
