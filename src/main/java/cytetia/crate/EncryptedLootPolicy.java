/*
 * Clamps a requested slot count to the empty capacity with negatives treated as 0, e.g. (5, 8)
 * gives 5.
 */
package cytetia.crate;

public final class EncryptedLootPolicy {
    private EncryptedLootPolicy() {}

    public static int slotLimit(int emptyCapacity, int requested) {
        return Math.max(0, Math.min(Math.max(0, emptyCapacity), Math.max(0, requested)));
    }

    public static boolean meetsTarget(int itemStacks, int minimum) {
        return itemStacks >= Math.max(0, minimum);
    }
}
