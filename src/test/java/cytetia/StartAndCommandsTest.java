/*
 * Covers the mod's start-up and the /cytetia commands through ExampleHost. At first start it
 * checks the written config, the default profile and the creative tab entries. It then covers
 * permission gating, the workbench screen, profile reload, validate and preview, marking and
 * scanning, addhand, and match state across a restart. Most checks look for substrings in chat
 * output joined into one string. A second host started in the same directory sees the files and
 * saved state that the first one left there.
 */
package cytetia;

import static cytetia.TestHost.joined;
import static cytetia.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.client.gui.CyteTiaAdminScreen;
import cytetia.loot.LootValidationReport;
import cytetia.registry.ModCreativeTabs;
import cytetia.registry.ModItems;

import examplehost.ExampleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start, the settings and the /cytetia commands, through the example host. */
class StartAndCommandsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own empty
     * directory.
     */
    @TempDir
    Path gameDir;

    @Test
    void theModStartsWritesItsConfigAndDefaultProfileAndRegistersItsParts() throws Exception {
        // This host is started directly with an empty list instead of through TestHost, so the
        // config read back is whatever the mod wrote on first start.
        ExampleHost host = ExampleHost.start(gameDir, 4, List.of());
        try {
            String config = Files.readString(gameDir.resolve("config/cytetia/common.toml"));
            assertTrue(config.contains("enable_debug_commands = false"), config);
            assertTrue(Files.exists(gameDir.resolve("config/cytetia/profiles/default.json")));
            List<ItemStack> tab = ModCreativeTabs.CYTETIA_TAB.get().getDisplayItems();
            assertTrue(tab.stream().anyMatch(stack -> stack.m_150930_(ModItems.CRATE_MARKER_WAND.get())));
            assertTrue(tab.stream().anyMatch(stack -> stack.m_150930_(ModItems.CRATE_PRESET_WAND.get())));
            // Debug commands are off by default.
            assertTrue(joined(run(host, "/cytetia reload")).contains("Unknown or incomplete command"));
        } finally {
            host.stop();
        }
    }

    @Test
    void permissionSettingsDecideWhoMayUseTheCommand() {
        // With only the debug settings and a final argument of 0, /cytetia is unknown and no
        // screen opens.
        ExampleHost host = TestHost.start(gameDir, TestHost.DEBUG, 0);
        try {
            assertTrue(joined(run(host, "/cytetia")).contains("Unknown or incomplete command"));
            assertFalse(host.client.f_91080_ instanceof CyteTiaAdminScreen);
        } finally {
            host.stop();
        }
        // The subdirectory keeps the first host's config from carrying over. The same final
        // argument 0 now opens the workbench once all_players_can_edit is true.
        Path open = gameDir.resolve("open");
        host = TestHost.start(open, "[general]\nall_players_can_edit = true\n" + TestHost.DEBUG, 0);
        try {
            run(host, "/cytetia gui");
            assertInstanceOf(CyteTiaAdminScreen.class, host.client.f_91080_);
        } finally {
            host.stop();
        }
    }

    @Test
    void theCommandOpensTheWorkbenchOnTheClient() {
        ExampleHost host = TestHost.start(gameDir);
        try {
            // /cytetia admin opens the Dashboard page, which counts the one marked chest. A plain
            // /cytetia afterwards shows the Crates page.
            run(host, "place chest 2 64 0", "look 2 64 0", "/cytetia mark common default", "/cytetia admin");
            assertInstanceOf(CyteTiaAdminScreen.class, host.client.f_91080_);
            String frame = String.join("\n", host.client.renderFrame(-1, -1));
            assertTrue(frame.contains("Workbench - Dashboard") && frame.contains("Crates: 1 marked"), frame);
            run(host, "/cytetia");
            assertTrue(String.join("\n", host.client.renderFrame(-1, -1)).contains("Workbench - Crates"));
        } finally {
            host.stop();
        }
    }

    @Test
    void reloadValidateAndPreviewReportTheProfiles() {
        ExampleHost host = TestHost.start(gameDir);
        try {
            // A fresh directory holds only default.json, so reload reports 1 profile.
            assertTrue(joined(run(host, "/cytetia reload")).contains("1 profile(s), 0 error(s), 0 warning(s)"));
            assertTrue(joined(run(host, "/cytetia validate")).contains("validation: 0 error(s), 0 warning(s)"));
            String preview = joined(run(host, "/cytetia preview default rare 30"));
            assertTrue(preview.contains("Simulated crates: 30") && preview.contains("Top drops:"), preview);
            assertTrue(joined(run(host, "/cytetia preview nope rare 30")).contains("unknown profile nope"));
            assertTrue(joined(run(host, "/cytetia preview default nope 30")).contains("unknown tier nope"));
            // A count of 0 is rejected by the argument's lower bound of 1 before the preview runs.
            assertTrue(joined(run(host, "/cytetia preview default rare 0")).contains("Integer must not be less than 1"));
        } finally {
            host.stop();
        }
    }

    /** The problems of the reload, as the server log shows them at one level. */
    private static List<String> logged(ByteArrayOutputStream log, String level) {
        // This keeps only the lines that carry the prefix and cuts off everything up to and
        // including it. The lists are compared whole, so each problem must appear exactly once and
        // in report order.
        String prefix = level + " cytetia.CyteTiaMod - CyteTia: ";
        return log.toString(StandardCharsets.UTF_8).lines().filter(line -> line.contains(prefix))
                .map(line -> line.substring(line.indexOf(prefix) + prefix.length())).toList();
    }

    @Test
    void validateLogsEveryErrorAndWarningOfTheReloadOnce() throws Exception {
        // Thirteen unknown items: more problems than the chat shows.
        String items = IntStream.rangeClosed(1, 13)
                .mapToObj(i -> "{\"id\": \"minecraft:missing_" + i + "\", \"rarity\": \"common\", \"group\": \"loot\", \"weight\": 1, \"count\": {\"min\": 1, \"max\": 1}}")
                .collect(Collectors.joining(", "));
        // The broken profile is written before the host starts, so its problems are part of the
        // reload report. It has 1 tier and 13 items whose ids are missing.
        Files.writeString(Files.createDirectories(gameDir.resolve("config/cytetia/profiles")).resolve("broken.json"),
                "{\"schema\": 1, \"profile\": \"broken\", \"rarities\": [\"common\"], \"tiers\": {\"common\": {\"rolls\": {\"min\": 1, \"max\": 1}, \"rarity_weights\": {\"common\": 1}}}, \"items\": [" + items + "]}");
        ExampleHost host = TestHost.start(gameDir);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // Capture begins after start-up, so only what validate logs is compared.
            System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
            assertTrue(joined(run(host, "/cytetia validate")).contains("more details are available in the server log"));
            LootValidationReport report = CyteTiaMod.PROFILES.lastReport();
            // The report must hold more than 12 errors, one for each of the 13 unknown items, plus
            // at least one warning.
            assertTrue(report.errors().size() > 12 && !report.warnings().isEmpty());
            assertEquals(report.errors(), logged(log, "ERROR"));
            assertEquals(report.warnings(), logged(log, "WARN"));
        } finally {
            System.setErr(err);
            host.stop();
        }
    }

    @Test
    void markInfoRerollAndUnmarkWorkOnChestsBarrelsAndDoubleChests() {
        ExampleHost host = TestHost.start(gameDir);
        try {
            // The chests at x=2 and x=3 stand side by side. The barrel and the trapped chest test
            // the other kinds of container.
            run(host, "place chest 2 64 0", "place chest 3 64 0", "place barrel 5 64 0", "place trapped_chest -3 64 0");
            assertTrue(joined(run(host, "look 2 64 0", "/cytetia mark rare default")).contains("tier=rare"));
            // The other half of the double chest is the same crate.
            assertTrue(joined(run(host, "look 3 64 0", "/cytetia info")).contains("profile=default, tier=rare"));
            assertTrue(joined(run(host, "look 5 64 0", "/cytetia mark common default")).contains("tier=common"));
            assertTrue(joined(run(host, "look -3 64 0", "/cytetia mark epic default")).contains("tier=epic"));
            // Reroll acts on the trapped chest at -3, which is the last block looked at, and must
            // put items into it.
            assertTrue(joined(run(host, "/cytetia reroll")).contains("crate rerolled"));
            assertTrue(containerHasItems(host));
            assertTrue(joined(run(host, "/cytetia unmark", "/cytetia info")).contains("not a BR crate"));

            assertTrue(joined(run(host, "/cytetia mark epic nope")).contains("unknown profile nope"));
            assertTrue(joined(run(host, "/cytetia mark nope default")).contains("unknown tier nope"));
            // Nothing has been placed at 9 64 0 yet, so mark asks for a chest. Once stone is
            // placed there, info asks for a container.
            assertTrue(joined(run(host, "look 9 64 0", "/cytetia mark epic default")).contains("look at a chest"));
            assertTrue(joined(run(host, "place stone 9 64 0", "/cytetia info")).contains("look at a container"));
        } finally {
            host.stop();
        }
    }

    @Test
    void listScanAndClearWorkInARadius() {
        ExampleHost host = TestHost.start(gameDir);
        try {
            // The barrel at x=40 lies outside radius 16, so scan marks only the other 2
            // containers.
            run(host, "place chest 2 64 0", "place barrel 4 64 0", "place barrel 40 64 0");
            assertTrue(joined(run(host, "/cytetia scan 16 rare default")).contains("scan marked 2 container(s)"));
            String list = joined(run(host, "/cytetia list 16"));
            assertTrue(list.contains("rare: 2"), list);
            assertTrue(joined(run(host, "/cytetia scan 16 rare nope")).contains("unknown profile/tier"));
            assertTrue(joined(run(host, "/cytetia clear 16")).contains("unmarked 2 crate(s)"));
            // The list radius is bounded at 256 by its argument.
            assertTrue(joined(run(host, "/cytetia list 300")).contains("Integer must not be more than 256"));
        } finally {
            host.stop();
        }
    }

    @Test
    void addhandAddsTheHeldItemToTheProfile() throws Exception {
        ExampleHost host = TestHost.start(gameDir);
        try {
            // With an empty hand, addhand refuses.
            assertTrue(joined(run(host, "/cytetia addhand default rare loot 5")).contains("hold an item"));
            run(host, "give minecraft:nether_star 1");
            assertTrue(joined(run(host, "/cytetia addhand default rare loot 5")).contains("added held item"));
            // After the nether star is added, the default profile file on disk holds its id, and
            // validating the profile still gives 0 errors.
            assertTrue(Files.readString(gameDir.resolve("config/cytetia/profiles/default.json")).contains("minecraft:nether_star"));
            assertTrue(joined(run(host, "/cytetia validate")).contains("0 error(s)"));
        } finally {
            host.stop();
        }
    }

    @Test
    void matchStartResetAndRefillAndTheirStateSurvivesARestart() {
        // Refill materialises loot in unopened crates only when hopper extraction is not blocked.
        String config = "[general]\ndisable_hopper_extract_unopened = false\n" + TestHost.DEBUG;
        // The same config is passed to both hosts, so the restart changes nothing but the process
        // state.
        ExampleHost host = TestHost.start(gameDir, config, 4);
        try {
            run(host, "place chest 2 64 0", "look 2 64 0", "/cytetia mark common default");
            String started = joined(run(host, "/cytetia match start 42"));
            assertTrue(started.contains("match #1 started with seed 42"), started);
            assertTrue(started.contains("actionbar:"), started);
            // Refill reports only the crates in loaded chunks. With hopper extraction allowed, the
            // crate then holds items.
            assertTrue(joined(run(host, "/cytetia match refill")).contains("refilled 1 loaded crate(s)"));
            assertTrue(containerHasItems(host));
            assertTrue(joined(run(host, "/cytetia match reset")).contains("current match crate state reset"));
        } finally {
            host.stop();
        }
        // Restarting in the same gameDir keeps the chest's mark. The match counter also carries
        // on, so the next start is match #2.
        host = TestHost.start(gameDir, config, 4);
        try {
            assertTrue(joined(run(host, "look 2 64 0", "/cytetia info")).contains("profile=default, tier=common"));
            assertTrue(joined(run(host, "/cytetia match start")).contains("match #2 started"));
        } finally {
            host.stop();
        }
    }

    private static boolean containerHasItems(ExampleHost host) {
        // This checks the container at the block the player is looking at. A missing container
        // counts as having no items.
        var container = host.containerAt(host.player.getLookTarget());
        return container != null && !container.m_7983_();
    }
}
