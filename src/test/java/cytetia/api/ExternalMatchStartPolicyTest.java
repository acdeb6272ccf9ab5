package cytetia.api;

import static cytetia.api.ExternalMatchStartPolicy.evaluate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import cytetia.api.ExternalMatchStartPolicy.Refusal;

import org.junit.jupiter.api.Test;

class ExternalMatchStartPolicyTest {
    @Test
    void refusalsForBrrIntegrationThenSyncThenStrictValidation() {
        // controller, external, integration, sync, strict whitelist, validation errors
        assertEquals(Refusal.BRR_INTEGRATION_DISABLED, evaluate("brr", true, false, false, true, true));
        assertEquals(Refusal.BRR_SYNC_DISABLED, evaluate(" BRR-main", true, true, false, true, true));
        assertEquals(Refusal.STRICT_VALIDATION, evaluate("brr", true, true, true, true, true));
        assertEquals(Refusal.NONE, evaluate("brr", true, true, true, false, true));
        assertEquals(Refusal.NONE, evaluate("brr", true, true, true, true, false));
        // The BRR switches bind only external starts from a BRR controller.
        assertEquals(Refusal.STRICT_VALIDATION, evaluate("brr", false, false, false, true, true));
        assertEquals(Refusal.NONE, evaluate("xbrr", true, false, false, false, false));
        assertEquals(Refusal.NONE, evaluate(null, true, false, false, false, false));

        assertEquals("brr_integration_disabled", Refusal.BRR_INTEGRATION_DISABLED.id());
        assertEquals("brr_sync_disabled", Refusal.BRR_SYNC_DISABLED.id());
        assertEquals("strict_validation", Refusal.STRICT_VALIDATION.id());
        assertEquals("", Refusal.NONE.id() + ExternalMatchStartPolicy.message(Refusal.NONE));
        for (Refusal refusal : new Refusal[]{Refusal.BRR_INTEGRATION_DISABLED, Refusal.BRR_SYNC_DISABLED, Refusal.STRICT_VALIDATION}) {
            assertFalse(ExternalMatchStartPolicy.message(refusal).isBlank());
        }
    }
}
