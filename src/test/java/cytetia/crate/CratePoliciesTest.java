/*
 * Checks the crate rules as plain functions of flags and numbers: when a crate resists breaking,
 * when its loot is made real, who may open it, and how a scan radius is bounded.
 */
package cytetia.crate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CratePoliciesTest {
    @Test
    void securityPolicyProtectsAllButCratesOpenedThisMatchAndMaterializesOnOpening() {
        // Called as (deny_break_unopened_crates, opened, generated for the current match).
        assertTrue(CrateSecurityPolicy.shouldProtectFromDestruction(true, false, false));
        assertTrue(CrateSecurityPolicy.shouldProtectFromDestruction(true, false, true));
        assertTrue(CrateSecurityPolicy.shouldProtectFromDestruction(true, true, false));
        // Protection lifts only in this case, with the setting on and the crate both opened and
        // generated for this match.
        assertFalse(CrateSecurityPolicy.shouldProtectFromDestruction(true, true, true));
        assertFalse(CrateSecurityPolicy.shouldProtectFromDestruction(false, false, false));

        // Called as (opened, disable_hopper_extract_unopened).
        assertTrue(CrateSecurityPolicy.shouldMaterializeLoot(true, true));
        assertTrue(CrateSecurityPolicy.shouldMaterializeLoot(false, false));
        // Loot is left unmaterialized only when the crate is unopened and hopper extraction from
        // unopened crates is disabled.
        assertFalse(CrateSecurityPolicy.shouldMaterializeLoot(false, true));

        // Called with whether the player is a spectator.
        assertTrue(CrateSecurityPolicy.canOpen(false));
        assertFalse(CrateSecurityPolicy.canOpen(true));
    }

    @Test
    void scanRadiusIsClampedToTheConfiguredAndHardMaximum() {
        assertEquals(10, ScanRadiusPolicy.clamp(10, 64));
        assertEquals(64, ScanRadiusPolicy.clamp(100, 64));
        // The configured maximum is itself held to 5000, so a request of 9000 against a maximum of
        // 8000 yields 5000.
        assertEquals(5000, ScanRadiusPolicy.clamp(9000, 8000));
        assertEquals(1, ScanRadiusPolicy.clamp(0, 64));
        assertEquals(1, ScanRadiusPolicy.clamp(10, 0));
    }
}
