/*
 * Drives the admin workbench the way the host does and checks three kinds of result: the chat
 * lines the client receives, the text of a rendered frame, and server state read through
 * CrateManager, the profile and preset stores and wand NBT. Each test starts a host in its own
 * temporary directory and runs script lines such as slash commands, clicks, typed text and ticks.
 * It then asserts on what those lines produced. The chat helper captures only the lines a run
 * added, by slicing the shared client chat list from its earlier size. Every test stops its host
 * in a finally block, so a failing assertion still shuts the host down.
 */
package cytetia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.client.ClientPacketHandlers;
import cytetia.collaboration.LootEditorPresenceManager;
import cytetia.crate.CrateManager;
import cytetia.loot.LootEntry;
import cytetia.loot.LootItemClassifier;
import cytetia.wand.WandNbt;

import examplehost.ExampleHost;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin workbench driven as the host drives it: clicks on its buttons, text typed into its
 * boxes, and what the server did and sent back.
 */
class AdminWorkbenchTest {
    /**
     * Read once at class load; chat depends on this being the same list object that later messages
     * are appended to, because it only reads the size and slices.
     */
    private static final List<Component> CHAT = Minecraft.m_91087_().f_91065_.m_93076_().messages;

    /** Runs the lines and returns the client chat lines they brought, as "green: ..." / "red: ...". */
    private static List<String> chat(ExampleHost host, String... lines) {
        // The size is taken before the run so only new lines come back; with 3 earlier lines and 1
        // new one, the slice is subList(3, 4).
        int before = CHAT.size();
        TestHost.run(host, lines);
        // Each line is cast to MutableComponent, so a line of another Component type throws. Any
        // colour other than green, including no colour at all, is labelled "red: ".
        return CHAT.subList(before, CHAT.size()).stream()
                .map(line -> (((MutableComponent) line).getStyle().getColor() == ChatFormatting.GREEN ? "green: " : "red: ") + line.getString())
                .toList();
    }

    private static String frame(ExampleHost host) {
        // Joins the rendered text lines into one string so assertions can search it with contains.
        return String.join("\n", host.client.renderFrame(-1, -1));
    }

    private static List<LootEntry> defaultItems() {
        // Reads the default profile from the mod's live store on every call, so a test sees edits
        // made through the GUI; orElseThrow fails the test if the profile is gone.
        return CyteTiaMod.PROFILES.getProfile("default").orElseThrow().items();
    }

    @Test
    void dashboardStartsAMatchWithTheTypedSeedValidatesAndRefreshes(@TempDir Path dir) throws Exception {
        ExampleHost host = TestHost.start(dir);
        try {
            // The Seed box must be clicked before typing so that 42 goes into it; the run yields
            // exactly one green line.
            assertEquals(List.of("green: CyteTia: Match started"), chat(host, "/cytetia gui", "click Seed", "type 42", "click Start match"));
            // The typed seed reaches the server's crate data as a long.
            assertEquals(42L, CrateManager.data(host.server).matchSeed());
            assertTrue(frame(host).contains("Match #1  seed 42"));

            // A broken profile written after the snapshot: only the validation result shows it.
            Files.writeString(dir.resolve("config/cytetia/profiles/broken.json"), "{", StandardCharsets.UTF_8);
            List<String> received = TestHost.run(host, "click Run validation");
            // TestHost.run returns prefixed events, and the validation summary arrives first as a
            // chat event; the whole list is the failure message.
            assertTrue(received.get(0).startsWith("chat: CyteTia validation: 1 errors"), received.toString());
            // Validation also writes a report file under the config directory, and that report
            // lists the broken profile as an error.
            assertTrue(Files.readString(dir.resolve("config/cytetia/validation-latest.txt")).contains("ERROR: "));
            assertTrue(frame(host).contains("Validation: 1 error(s)"));

            // Marked without a broadcast: only Refresh brings the new count.
            host.place("chest", new int[] {1, 64, 1});
            // Marking straight through CrateManager bypasses the GUI, so the open screen still
            // shows the old count.
            CrateManager.mark(host.level, new BlockPos(1, 64, 1), "rare", "default");
            assertTrue(frame(host).contains("Crates: 0 marked"));
            TestHost.run(host, "click Refresh");
            assertTrue(frame(host).contains("Crates: 1 marked"));
        } finally {
            host.stop();
        }
    }

    @Test
    void cratesTabMarksBindsRerollsUnmarksAndBulkMarks(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // The chest is the looked-at crate; the barrel at 4 64 0 is only marked later by the
            // bulk mark.
            BlockPos chest = new BlockPos(2, 64, 0);
            List<String> results = chat(host, "place chest 2 64 0", "place barrel 4 64 0", "look 2 64 0", "/cytetia",
                    "click rare", "click Apply to looked", "give cytetia:crate_marker_wand", "click Bind to wand",
                    "click Reroll looked", "click Unmark looked");
            // Four actions report success, one line each. Bind to wand only succeeds because the
            // wand was given just before it.
            assertEquals(List.of("green: CyteTia: Marked BR crate: rare", "green: CyteTia: Wand class: rare",
                    "green: CyteTia: Looked crate rerolled", "green: CyteTia: Looked crate unmarked"), results);
            assertEquals("rare", WandNbt.tier(host.player.m_21205_()));
            // After Unmark looked, the chest has no crate info.
            assertTrue(CrateManager.info(host.level, chest).isEmpty());

            // The bulk mark catches both the unmarked chest and the barrel within radius 8 and
            // gives them the chosen epic class.
            results = chat(host, "click epic", "click Radius", "type 8", "click Bulk mark class");
            assertEquals(List.of("green: CyteTia: Bulk marked 2 loaded crate(s) in 9 chunk(s): epic"), results);
            assertEquals("epic", CrateManager.info(host.level, new BlockPos(4, 64, 0)).orElseThrow().tier());
            String shown = frame(host);
            // The looked-at line shows dimension, position and tier/profile.
            assertTrue(shown.contains("Looking at minecraft:overworld 2 64 0  epic/default"), shown);
            assertTrue(shown.contains("Marked crates: 2"), shown);
        } finally {
            host.stop();
        }
    }

    @Test
    void aWandBoundToRandomMarksCratesWithRolledClasses(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // Random can be bound to the wand, but applying it through Apply to looked is refused
            // in red.
            List<String> results = chat(host, "place chest 2 64 0", "look 2 64 0", "/cytetia", "give cytetia:crate_marker_wand",
                    "click random", "click Bind to wand", "click Apply to looked");
            assertEquals(List.of("green: CyteTia: Wand class: random", "red: CyteTia: Look at a chest/barrel and choose a valid class"), results);
            // With the screen closed, hitting the chest with the bound wand marks it. The class is
            // rolled, so the test checks that it belongs to the known rarities rather than
            // expecting a fixed value.
            TestHost.run(host, "close", "hit");
            assertTrue(LootItemClassifier.RARITIES.contains(CrateManager.info(host.level, new BlockPos(2, 64, 0)).orElseThrow().tier()));
        } finally {
            host.stop();
        }
    }

    @Test
    void lootTabEditsAProfileAndKeepsTheSelectionOverSnapshots(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // The size is taken before any edit so later counts are relative to it: one more after
            // Duplicate, one fewer than the start after Delete.
            int size = defaultItems().size();
            // Weight and Max are only typed into their boxes; Save entry is what stores them on
            // entry #0.
            List<String> results = chat(host, "/cytetia", "click Loot", "click #0", "click Weight", "type 7", "click Max", "type 3",
                    "click Save entry", "click Duplicate", "click Clear links");
            assertEquals(List.of("green: CyteTia: Loot entry saved", "green: CyteTia: Loot entry duplicated",
                    "green: CyteTia: Linked ammo/groups cleared"), results);
            assertEquals(7, defaultItems().get(0).weight());
            assertEquals(3, defaultItems().get(0).count().max());
            assertEquals(size + 1, defaultItems().size());
            // The broadcast snapshots rebuilt the screen on the same tab with the same selection.
            assertTrue(frame(host).contains("* #0 minecraft:stone_sword"));

            // The size goes from one above the start to one below it, so Delete removed two
            // entries. The remaining first entry is the cookie that Replace held put into #0.
            results = chat(host, "give minecraft:cookie", "click Replace held", "click Link ammo", "click #0", "click #1", "click #2",
                    "click Delete");
            assertEquals(List.of("green: CyteTia: Loot entry replaced with held item",
                    "red: CyteTia: Selected item is not a detectable TACZ weapon", "green: CyteTia: Loot entries deleted"), results);
            assertEquals(size - 1, defaultItems().size());
            assertEquals(List.of("minecraft:cookie", "minecraft:crossbow"), defaultItems().subList(0, 2).stream().map(LootEntry::id).toList());

            host.place("chest", new int[] {2, 64, 0});
            // Puts one coal item in slot 0 of the chest so Import chest has something to add.
            host.containerAt(new BlockPos(2, 64, 0)).m_6836_(0, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:coal"))));
            // The entries are appended in click order: the held golden carrot, then the apple now
            // held (via the hotbar), then the chest's coal, then the one registry match for
            // "melon".
            results = chat(host, "give minecraft:golden_carrot", "click Add held", "give minecraft:apple", "click Import hotbar",
                    "look 2 64 0", "click Import chest", "click Filter", "type melon", "click Add registry");
            // Only the number of green lines is checked; the full list is printed on failure.
            assertEquals(4, results.stream().filter(line -> line.startsWith("green: ")).count(), results.toString());
            // The four new entries are the last four of the profile, in the order they were added.
            assertEquals(List.of("minecraft:golden_carrot", "minecraft:apple", "minecraft:coal", "minecraft:melon_slice"),
                    defaultItems().subList(defaultItems().size() - 4, defaultItems().size()).stream().map(LootEntry::id).toList());

            // Clear all empties the profile's item list entirely.
            assertEquals(List.of("green: CyteTia: All loot entries deleted"), chat(host, "click Clear all"));
            assertTrue(defaultItems().isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    void lootListScrollsWithTheWheelAndTheThumb(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // The screen line places the cursor over the loot list so the wheel scroll of -2 moves
            // it down; row #2 is then at the top and row #1 is out of view.
            TestHost.run(host, "/cytetia", "click Loot", "screen 200 150", "scroll -2");
            String shown = frame(host);
            assertTrue(shown.contains("#2 minecraft:bow") && !shown.contains("#1 minecraft"), shown);
            // The thumb, right of the rows at screen x 340-343, now spans y 108-171; dragged to the bottom.
            TestHost.run(host, "screen 342 120", "drag 342 400");
            shown = frame(host);
            // After the thumb is dragged to the bottom, the end of the list is in view and the
            // upper rows are scrolled off.
            assertTrue(shown.contains("#24 minecraft") && !shown.contains("#14 minecraft"), shown);
        } finally {
            host.stop();
        }
    }

    @Test
    void lootTabSaysItIsOpenAndShowsTheOtherEditors(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            TestHost.run(host, "/cytetia", "click Loot");
            // A second player with permission level 4 is added straight to the server so the
            // presence list has someone else to show.
            ServerPlayer other = new ServerPlayer(host.server, host.level, new GameProfile(UUID.randomUUID(), "Other"));
            other.setPermissionLevel(4);
            host.server.addPlayer(other);
            // Marks the other player as editing the default profile without any screen of their
            // own.
            LootEditorPresenceManager.update(other, true, "default");
            assertTrue(frame(host).contains("Also editing: Other (default)"));

            // The screen's heartbeat keeps this player; the silent other editor times out.
            TestHost.run(host, "tick 130");
            assertFalse(frame(host).contains("Also editing"));
            // The same screen as the other player's client sees it.
            host.client.joinAs(other);
            assertTrue(frame(host).contains("Also editing: Player (default)"));

            // Leaving the tab takes this player off the list.
            host.client.joinAs(host.player);
            // Switching back and changing tab is what takes this player off the editor list.
            TestHost.run(host, "click Presets");
            host.client.joinAs(other);
            // The other player's Loot tab rebuilds the list, which no longer contains this player.
            TestHost.run(host, "click Loot");
            assertFalse(frame(host).contains("Also editing"));
        } finally {
            host.stop();
        }
    }

    @Test
    void presetsTabSavesAppliesBindsAndDeletes(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // Each box is clicked before its text is typed; the colour is given in hex.
            List<String> results = chat(host, "/cytetia", "click Presets", "click Id", "type vault", "click Name", "type Vault",
                    "click Tier", "type epic", "click Colour", "type #FF0000", "click Description", "type Locked loot", "click Save preset");
            assertEquals(List.of("green: CyteTia: Preset saved"), results);
            // The saved preset is read back from the mod's preset store.
            assertEquals("epic", CyteTiaMod.PRESETS.get("vault").orElseThrow().tier());
            assertEquals("Locked loot", CyteTiaMod.PRESETS.get("vault").orElseThrow().description());
            assertTrue(frame(host).contains("vault: Vault"));

            // A new screen: the preset is chosen from the list, not typed.
            results = chat(host, "close", "place chest 2 64 0", "look 2 64 0", "/cytetia", "click Presets", "click vault:",
                    "click Apply to looked", "give cytetia:crate_preset_wand", "click Bind to wand", "click Delete preset");
            assertEquals(List.of("green: CyteTia: Preset applied to looked crate", "green: CyteTia: Wand bound",
                    "green: CyteTia: Preset deleted"), results);
            assertEquals("vault", CrateManager.info(host.level, new BlockPos(2, 64, 0)).orElseThrow().presetId());
            assertEquals("vault", WandNbt.preset(host.player.m_21205_()));
            // Deleting the preset leaves its id on the crate and the wand, as the asserts above
            // show.
            assertTrue(CyteTiaMod.PRESETS.get("vault").isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    void previewTabShowsTheSimulation(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // Runs a preview of 50 simulated rare crates for the default profile.
            TestHost.run(host, "/cytetia", "click Preview", "click Tier", "type rare", "click Amount", "type 50", "click Run preview");
            String shown = frame(host);
            assertTrue(shown.contains("Preview default/rare x50"), shown);
            assertTrue(shown.contains("Simulated crates: 50"), shown);
            // An unknown tier such as x is refused in red.
            assertEquals(List.of("red: CyteTia: Unknown profile/tier"), chat(host, "click Tier", "type x", "click Run preview"));
        } finally {
            host.stop();
        }
    }

    @Test
    void historyTabAsksForTheChangeLogWhichSurvivesARestart(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // Binding a wand sends no snapshot: only the tab's own request brings the entry.
            TestHost.run(host, "/cytetia", "give cytetia:crate_marker_wand", "click epic", "click Bind to wand");
            // Opening the History tab sends the request that brings the log.
            TestHost.run(host, "click History");
            assertTrue(frame(host).contains("Player BIND_CLASS_TO_WAND wand epic"));
        } finally {
            host.stop();
        }
        // The second host reuses the same directory, so the change log written by the first host
        // is read back.
        host = TestHost.start(dir);
        try {
            TestHost.run(host, "/cytetia", "give cytetia:crate_marker_wand", "click rare", "click Bind to wand", "click History");
            String shown = frame(host);
            // Newest first.
            assertTrue(shown.indexOf("wand rare") < shown.indexOf("wand epic") && shown.indexOf("wand rare") >= 0, shown);
        } finally {
            host.stop();
        }
    }

    @Test
    void aPlayerWhoMayNotEditIsRefusedInRed(@TempDir Path dir) {
        // Starts the host with permission level 0, so the player may not edit.
        ExampleHost host = TestHost.start(dir, TestHost.DEBUG, 0);
        try {
            // Opens the screen through the client handler directly, without going through a
            // command.
            ClientPacketHandlers.openAdminGui("Dashboard");
            assertEquals(List.of("red: CyteTia: No permission"), chat(host, "click Start match"));
            // The match id staying 0 shows that no match was started.
            assertEquals(0, CrateManager.data(host.server).currentMatchId());
        } finally {
            host.stop();
        }
    }
}
