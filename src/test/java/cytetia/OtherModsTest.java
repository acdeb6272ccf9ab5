/*
 * Exercises the public API as another mod would call it. Calls go in both as named strings through
 * host.api and as direct CyteTiaAPI calls. It checks that an external-controller start can be
 * repeated safely and is refused by policy and validation settings. It also checks how BRR status
 * shows in the API, the workbench screen and the startup log. BRRAPI availability is switched per
 * case and reset in finally, and System.err is swapped for capture and restored, so later tests
 * start from default state.
 */
package cytetia;

import static cytetia.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.api.CyteTiaAPI;
import cytetia.api.CyteTiaStatus;
import cytetia.crate.CrateManager;

import brr.api.BRRAPI;

import examplehost.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public API as another mod calls it, and the BRR integration. */
class OtherModsTest {
    private static final BlockPos CHEST = new BlockPos(2, 64, 0);

    @Test
    void apiStartsMatchesResetsQueuesValidatesAndReports(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir, TestHost.DEBUG + "[encrypted_crates]\nenabled = false\n", 4);
        try {
            // The first start gets match id 1 and keeps the given seed 42.
            CompoundTag started = (CompoundTag) host.api("startMatch 42");
            assertTrue(started.m_128471_("success"));
            assertEquals(1, started.m_128451_("current_match_id"));
            assertEquals(42L, started.m_128454_("match_seed"));
            // The startMatch form with a player argument returns a boolean rather than a tag, and
            // takes match id 2, so the seedless start after it gets 3.
            assertEquals(true, host.api("startMatch 43 player"));
            started = (CompoundTag) host.api("startMatch");
            assertEquals(3, started.m_128451_("current_match_id"));

            run(host, "place chest 2 64 0", "look 2 64 0", "/cytetia mark common default", "use", "tick 60", "close");
            assertTrue(CrateManager.info(host.level, CHEST).orElseThrow().opened());
            // resetCrates clears the opened flag and empties the crate's container.
            assertEquals(true, host.api("resetCrates"));
            assertFalse(CrateManager.info(host.level, CHEST).orElseThrow().opened());
            assertTrue(host.containerAt(CHEST).m_7983_());

            CompoundTag queued = (CompoundTag) host.api("queueRefillCurrentMatch");
            assertTrue(queued.m_128471_("scheduled"));
            assertEquals(1, queued.m_128451_("refill_pending_crates"));
            assertEquals("CyteTiaCore connected: match #3, crates=1, refill pending=1", host.api("getStatusText"));
            run(host, "tick 1");
            CompoundTag status = (CompoundTag) host.api("getStatus");
            assertFalse(status.m_128471_("refill_queue_running"));
            assertEquals(1, status.m_128451_("refill_cleared_crates"));
            assertEquals(1, status.m_128451_("marked_crates"));
            // Not found is expected because this host was started without the brr mod argument.
            assertEquals("Not found", status.m_128461_("brr_status"));
            assertEquals(new CyteTiaStatus(3, started.m_128454_("match_seed"), 1), host.api("getStatusRecord"));
            assertEquals("CyteTiaCore connected: match #3, crates=1", host.api("getStatusText"));

            assertEquals(true, host.api("validate"));
            CompoundTag validation = (CompoundTag) host.api("validateLoot");
            assertTrue(validation.m_128471_("success"));
            assertEquals(0, validation.m_128451_("errors"));
        } finally {
            host.stop();
        }
    }

    @Test
    void externalStartsAreIdempotentAndRefusedByPolicy(@TempDir Path dir) throws IOException {
        ExampleHost host = TestHost.start(dir);
        try {
            MinecraftServer server = host.server;
            // The first external start has already_started false, and it maps external match 7 to
            // internal match 1.
            CompoundTag first = CyteTiaAPI.startMatchFromExternalController(server, "brr-main", 7, 99L);
            assertFalse(first.m_128471_("already_started"));
            assertEquals(1, first.m_128451_("current_match_id"));
            assertEquals(7, first.m_128451_("external_match_id"));
            // The repeat uses a different letter case and a new seed, yet it reports
            // already_started, keeps match 1 and keeps seed 99. So the controller name is matched
            // ignoring case, and the second seed is ignored.
            CompoundTag again = CyteTiaAPI.startMatchFromExternalController(server, "BRR-main", 7, 100L);
            assertTrue(again.m_128471_("success") && again.m_128471_("already_started"));
            assertEquals(1, again.m_128451_("current_match_id"));
            assertEquals(99L, again.m_128454_("match_seed"));
            assertEquals("CyteTiaCore connected: match #1, crates=0, controlled by brr-main match #7",
                    CyteTiaAPI.getStatusText(server).getString());

            // A forced reset moves on to internal match 2 even though the external match id is
            // still 7.
            CompoundTag forced = CyteTiaAPI.forceResetForExternalMatch(server, "brr-main", 7, 5L);
            assertTrue(forced.m_128471_("forced_reset"));
            assertEquals(2, forced.m_128451_("current_match_id"));

            // A profile holding just "{" is written into the config folder of the running host.
            Files.writeString(dir.resolve("config/cytetia/profiles/broken.json"), "{");
            // Both the external start and the plain start must then be refused with reason
            // strict_validation and a positive error count.
            for (CompoundTag refused : new CompoundTag[]{
                    CyteTiaAPI.startMatchFromExternalController(server, "brr-main", 8, 1L), CyteTiaAPI.startMatch(server, 1L)}) {
                assertFalse(refused.m_128471_("success"));
                assertEquals("strict_validation", refused.m_128461_("refusal_reason"));
                assertTrue(refused.m_128451_("errors") > 0);
            }
            assertFalse(CyteTiaAPI.validate(server));
            // The refused starts leave the match id at 2.
            assertEquals(2, CyteTiaAPI.getStatus(server).m_128451_("current_match_id"));
        } finally {
            host.stop();
        }

        // Each config's map key is also the refusal reason it must produce. Map.of gives no fixed
        // order, so each case runs in its own subdirectory.
        Map<String, String> configs = Map.of(
                "brr_integration_disabled", "[br_r_integration]\nenabled = false\n",
                "brr_sync_disabled", "[br_r_integration]\nsync_match_from_brr = false\n");
        for (Map.Entry<String, String> config : configs.entrySet()) {
            host = TestHost.start(dir.resolve(config.getKey()), config.getValue(), 4);
            try {
                // Both the external start and the forced reset are refused with that reason, and
                // since nothing started, the match id stays 0.
                assertEquals(config.getKey(), CyteTiaAPI.startMatchFromExternalController(host.server, "brr", 1, 1L).m_128461_("refusal_reason"));
                assertEquals(config.getKey(), CyteTiaAPI.forceResetForExternalMatch(host.server, "BRR", 1, 1L).m_128461_("refusal_reason"));
                assertEquals(0, CyteTiaAPI.getStatus(host.server).m_128451_("current_match_id"));
                // The BRR switches bind only external starts from a BRR controller.
                assertTrue(CyteTiaAPI.startMatch(host.server, 1L).m_128471_("success"));
                // A controller named arena is not held back by the BRR switches.
                assertTrue(CyteTiaAPI.startMatchFromExternalController(host.server, "arena", 1, 1L).m_128471_("success"));
            } finally {
                host.stop();
            }
        }
    }

    @Test
    void brrStatusShowsInStartupLogApiStatusAndWorkbench(@TempDir Path dir) {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // Each case starts its own host, checks the workbench label through brrStatus, and
            // compares the API's status text.
            assertEquals("Disabled", brrStatus(dir.resolve("off"), "[br_r_integration]\nenabled = false\n", "DISABLED"));
            assertEquals("Not found", brrStatus(dir.resolve("none"), "", "NOT_FOUND"));
            BRRAPI.setAvailable(false);
            // With the brr mod present but BRRAPI marked unavailable, the status is API missing.
            // Availability is switched back on before the next case.
            assertEquals("API missing", brrStatus(dir.resolve("missing"), "", "API_MISSING", "brr"));
            BRRAPI.setAvailable(true);
            assertEquals("Connected, match not running, zone inactive", brrStatus(dir.resolve("idle"), "", "CONNECTED", "brr"));

            // Capturing starts only now, so only the next two host starts write to the buffer.
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            ExampleHost host = TestHost.start(dir.resolve("match"), TestHost.DEBUG, 4, "brr");
            try {
                // The brr host command sets up BRR match 3 with radius 120, and both the API
                // status and the workbench line report it.
                run(host, "brr 3 120", "/cytetia gui");
                assertEquals("Connected, match #3, zone active, radius 120", CyteTiaAPI.getStatus(host.server).m_128461_("brr_status"));
                assertTrue(host.client.renderFrame(-1, -1).contains("BRR: CONNECTED  match #3  zone radius 120.0"));
            } finally {
                host.stop();
            }
            // A second start in the same directory with the same mod runs while capture is still
            // on, so its startup lines reach the buffer too.
            host = TestHost.start(dir.resolve("match"), TestHost.DEBUG, 4, "brr");
            host.stop();
        } finally {
            // Restoring stderr and resetting BRRAPI in finally keeps later tests unaffected even
            // if an assertion fails.
            System.setErr(err);
            BRRAPI.reset();
        }
        assertTrue(log.toString(StandardCharsets.UTF_8).contains("BRR integration: Connected, match #3, zone active, radius 120"));
    }

    /** Starts a host, opens the workbench, checks its BRR line and returns the API's BRR status. */
    private static String brrStatus(Path dir, String config, String workbench, String... mods) {
        // The host is given the mods varargs at start, and the case that passes no brr gives Not
        // found.
        ExampleHost host = TestHost.start(dir, TestHost.DEBUG + config, 4, mods);
        try {
            run(host, "/cytetia gui");
            assertTrue(host.client.renderFrame(-1, -1).contains("BRR: " + workbench));
            return CyteTiaAPI.getStatus(host.server).m_128461_("brr_status");
        } finally {
            host.stop();
        }
    }
}
