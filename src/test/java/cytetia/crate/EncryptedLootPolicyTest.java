/*
 * Checks the encrypted crate's loot counts: how many slots to fill, and whether a filled count
 * reaches a minimum.
 */
package cytetia.crate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EncryptedLootPolicyTest {
    @Test
    void slotLimitAndTarget() {
        assertEquals(3, EncryptedLootPolicy.slotLimit(3, 5), "no more than the empty capacity");
        assertEquals(2, EncryptedLootPolicy.slotLimit(27, 2), "no more than requested");
        // A negative capacity or request gives 0 slots, not a negative count.
        assertEquals(0, EncryptedLootPolicy.slotLimit(-4, 5));
        assertEquals(0, EncryptedLootPolicy.slotLimit(5, -1));
        assertTrue(EncryptedLootPolicy.meetsTarget(5, 5));
        assertFalse(EncryptedLootPolicy.meetsTarget(4, 5));
        assertTrue(EncryptedLootPolicy.meetsTarget(0, -3), "a negative minimum counts as none");
    }
}
