/*
 * Drives a host through four areas: crate protection against break and explode, the marker and
 * preset wands, the refill queue for crates in unloaded chunks, and per-tick upkeep. Each test
 * starts a host in its own temporary directory with a config string and stops it in finally. The
 * CHEST and BARREL positions are shared across tests. Assertions read the world block, the crate
 * records through CrateManager, and chat text joined into one string. Some tests start a second
 * host in a subdirectory with one setting changed, so that no state carries over from the first.
 */
package cytetia;

import static cytetia.TestHost.joined;
import static cytetia.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.api.CyteTiaAPI;
import cytetia.client.gui.CyteTiaAdminScreen;
import cytetia.crate.CrateInfo;
import cytetia.crate.CrateManager;
import cytetia.loot.LootItemClassifier;
import cytetia.opening.CrateOpeningManager;

import examplehost.ExampleHost;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Protection, wands, the refill queue and the per-tick work, through the host. */
class InTheWorldTest {
    /**
     * This is the debug settings with encrypted crates turned off, used by the tests that watch
     * plain crates being opened and broken.
     */
    private static final String PLAIN_CRATES = TestHost.DEBUG + "[encrypted_crates]\nenabled = false\n";
    private static final BlockPos CHEST = new BlockPos(2, 64, 0);
    private static final BlockPos BARREL = new BlockPos(2, 64, 3);

    @Test
    void protectionSparesUnopenedAndOpeningCratesOnly(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir, PLAIN_CRATES, 4);
        try {
            // An unopened marked crate must refuse both break and explode, tell the player why,
            // and leave the block in place.
            String told = joined(run(host, "/cytetia match start 1", "place chest 2 64 0", "look 2 64 0",
                    "/cytetia mark common default", "break", "explode"));
            assertTrue(told.contains("open this crate before breaking it"), told);
            assertEquals(Blocks.f_50087_, block(host, CHEST));
            // Once use has started an opening, break and explode are refused with a different
            // message.
            told = joined(run(host, "use", "break", "explode"));
            assertTrue(told.contains("this crate is opening"), told);
            assertEquals(Blocks.f_50087_, block(host, CHEST));

            // After 60 ticks and a close, the crate counts as opened and break goes through.
            // Breaking it also removes its mark, so no marked crates are left.
            run(host, "tick 60", "close", "break");
            assertEquals(Blocks.f_50016_, block(host, CHEST));
            assertTrue(marked(host).isEmpty());

            // An opened barrel is protected again once a new match starts, then blown up after opening.
            run(host, "place barrel 2 64 3", "look 2 64 3", "/cytetia mark rare default", "use", "tick 60", "close",
                    "/cytetia match start 2", "explode");
            // The new match protects the opened barrel again, so explode leaves it standing.
            assertEquals(Blocks.f_50618_, block(host, BARREL));
            run(host, "use", "tick 60", "close", "explode");
            assertEquals(Blocks.f_50016_, block(host, BARREL));
        } finally {
            host.stop();
        }

        // A second host in the off subdirectory turns off deny_break_unopened_crates.
        host = TestHost.start(dir.resolve("off"), PLAIN_CRATES + "[general]\ndeny_break_unopened_crates = false\n", 4);
        try {
            String told = joined(run(host, "/cytetia match start 1", "place chest 2 64 0", "look 2 64 0",
                    "/cytetia mark common default", "use", "break"));
            // Even with that setting off, a crate that is opening still refuses break.
            assertTrue(told.contains("this crate is opening"), told);
            // Explode then removes the chest in this configuration, although break was refused.
            run(host, "explode");
            assertEquals(Blocks.f_50016_, block(host, CHEST));

            // An unopened barrel now breaks freely, and breaking it drops its mark as well.
            run(host, "place barrel 2 64 3", "look 2 64 3", "/cytetia mark rare default", "break");
            assertEquals(Blocks.f_50016_, block(host, BARREL));
            assertTrue(crate(host, BARREL).isEmpty());
        } finally {
            host.stop();
        }
    }

    @Test
    void wandsToggleMarksAndShowTheirClassOrPreset(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // The marker wand carries its tier in the CyteTiaWand tag. Hit marks the crate with
            // that tier, and use on the same crate unmarks it.
            String told = joined(run(host, "place chest 2 64 0", "place barrel 2 64 3", "place stone 3 64 0",
                    "give cytetia:crate_marker_wand 1 {CyteTiaWand:{tier:\"rare\"}}", "look 2 64 0", "hit"));
            assertTrue(told.contains("marked BR crate: rare"), told);
            assertEquals("rare", crate(host, CHEST).orElseThrow().tier());
            assertTrue(tooltip(host).contains("Class: rare"));
            told = joined(run(host, "use"));
            assertTrue(told.contains("unmarked BR crate"), told);
            assertTrue(crate(host, CHEST).isEmpty());

            // The random tier must end up as one of LootItemClassifier.RARITIES.
            run(host, "give cytetia:crate_marker_wand 1 {CyteTiaWand:{tier:\"random\"}}", "look 2 64 3", "use");
            assertTrue(LootItemClassifier.RARITIES.contains(crate(host, BARREL).orElseThrow().tier()));
            // Stone is refused as a crate, with a message instead of a mark.
            told = joined(run(host, "look 3 64 0", "use"));
            assertTrue(told.contains("this block is not a supported container"), told);

            // The preset wand records presetId as rare_default, and its tooltip shows displayName
            // rather than the id.
            run(host, "give cytetia:crate_preset_wand 1 {CyteTiaWand:{preset:\"rare_default\",tier:\"rare\",displayName:\"Rare Default\"}}",
                    "look 2 64 0", "use");
            assertEquals("rare_default", crate(host, CHEST).orElseThrow().presetId());
            assertTrue(tooltip(host).contains("Preset: Rare Default"));
            // Using the wand while looking at 0 70 0 opens the admin screen, which counts the two
            // marked crates, the chest and the barrel.
            run(host, "look 0 70 0", "use");
            assertInstanceOf(CyteTiaAdminScreen.class, host.client.f_91080_);
            assertTrue(String.join("\n", host.client.renderFrame(-1, -1)).contains("Marked crates: 2"));
            run(host, "close");

            // With permission level 0, hit and use must each answer once with "no permission".
            host.player.setPermissionLevel(0);
            told = joined(run(host, "look 2 64 0", "hit", "use"));
            // Splitting with limit -1 keeps a trailing empty part. So "a no permission b no
            // permission" splits into 3 parts, giving 3 - 1 = 2, even when the text ends with the
            // phrase.
            assertEquals(2, told.split("no permission", -1).length - 1, told);
            assertTrue(crate(host, CHEST).isPresent());

            // The creative tab must hold exactly the two wands, in this order.
            List<String> tab = ForgeRegistries.CREATIVE_MODE_TABS.getValue(new ResourceLocation("cytetia:cytetia"))
                    .getDisplayItems().stream().map(ItemStack::toString).toList();
            assertEquals(List.of("1 crate_marker_wand", "1 crate_preset_wand"), tab);
        } finally {
            host.stop();
        }
    }

    @Test
    void externalMatchResetQueuesCratesInUnloadedChunksUnderTickets(@TempDir Path dir) {
        // Refill is limited to 1 crate per tick, so the queue takes one tick per crate.
        ExampleHost host = TestHost.start(dir, TestHost.DEBUG + "[match]\nrefill_queue_crates_per_tick = 1\n", 4);
        try {
            // Both crates are at x=200 and x=201, which lie in chunk x 12 (200 >> 4 = 12). The
            // player teleports there first so that the blocks can be placed and marked.
            BlockPos far = new BlockPos(200, 64, 0);
            run(host, "place chest 200 64 0", "place barrel 201 64 0", "tp 200 64 2", "look 200 64 0",
                    "/cytetia mark common default", "look 201 64 0", "/cytetia mark rare default");
            // Five items are put into the chest so that the later check can tell when refill has
            // cleared it.
            host.containerAt(far).m_6836_(0, new ItemStack(Items.f_42416_, 5));
            // The player moves back to the origin, which lets chunk 12,0 unload before the
            // external reset queues the refill.
            run(host, "tp 0 64 0", "api forceResetForExternalMatch brr 1 5");
            assertFalse(host.level.isChunkLoaded(12, 0));
            CompoundTag status = (CompoundTag) host.api("queueRefillCurrentMatch");
            assertTrue(status.m_128471_("refill_queue_running"));
            // The two crates share one chunk, so the queue reports 2 pending crates but only 1
            // pending chunk, and nothing has been cleared yet.
            assertEquals(2, status.m_128451_("refill_pending_crates"));
            assertEquals(1, status.m_128451_("refill_pending_chunks"));
            assertFalse(host.containerAt(far).m_7983_());

            // The first tick forces chunk 12,0 and clears exactly one crate, as the per-tick limit
            // of 1 allows.
            run(host, "tick 1");
            assertTrue(host.level.isChunkForced(12, 0));
            assertEquals(1, CyteTiaAPI.getStatus(host.server).m_128451_("refill_cleared_crates"));
            assertTrue(host.containerAt(far).m_7983_());

            // The second tick clears the last crate. The queue then stops and releases the forced
            // chunk, and the chunk unloads again.
            run(host, "tick 1");
            status = CyteTiaAPI.getStatus(host.server);
            assertFalse(status.m_128471_("refill_queue_running"));
            assertEquals(2, status.m_128451_("refill_cleared_crates"));
            assertFalse(host.level.isChunkForced(12, 0));
            assertFalse(host.level.isChunkLoaded(12, 0));
        } finally {
            host.stop();
        }
    }

    @Test
    void serverTicksAdvanceSessionsPruneStaleCratesAndEndSessions(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir, PLAIN_CRATES, 4);
        try {
            // 65 chests marked, then replaced without a break event: 64 checks per 20 ticks.
            List<String> lines = new ArrayList<>();
            for (int i = 0; i < 65; i++) {
                // This lays out 65 positions with x = (i % 9) * 2 - 8 running from -8 to 8 and z =
                // (i / 9) * 2 + 4 running from 4 to 18. That gives eight rows of 9 and a ninth row
                // of 2, all inside the scan radius of 30.
                lines.add("place chest " + ((i % 9) * 2 - 8) + " 70 " + ((i / 9) * 2 + 4));
            }
            lines.add("/cytetia scan 30 common default");
            for (int i = 0; i < 65; i++) {
                // Even indexes become stone and odd indexes become barrels. Each position stops
                // being the chest that was marked, yet its mark stays until the check runs.
                lines.add("place " + (i % 2 == 0 ? "stone " : "barrel ") + ((i % 9) * 2 - 8) + " 70 " + ((i / 9) * 2 + 4));
            }
            run(host, lines.toArray(String[]::new));
            assertEquals(65, marked(host).size());
            // The first 20 ticks check 64 of the 65 marks and drop them all, which leaves 1. The
            // next 20 ticks drop that last one.
            run(host, "tick 20");
            assertEquals(1, marked(host).size());
            run(host, "tick 20");
            assertTrue(marked(host).isEmpty());

            run(host, "/cytetia match start 1", "place chest 2 64 0", "look 2 64 0", "/cytetia mark common default", "use");
            assertTrue(CrateOpeningManager.isOpening(host.level, CHEST));
            // After 40 ticks this crate already counts as opened.
            run(host, "tick 40");
            assertTrue(crate(host, CHEST).orElseThrow().opened());
            run(host, "close", "place barrel 2 64 3", "look 2 64 3", "/cytetia mark rare default");
            // Each of the four player events must cancel a fresh opening session on the barrel and
            // send the cancel message.
            for (String event : List.of("logout", "death", "respawn", "dimension")) {
                run(host, "use");
                assertTrue(CrateOpeningManager.isOpening(host.level, BARREL), event);
                String told = joined(run(host, "event " + event));
                assertFalse(CrateOpeningManager.isOpening(host.level, BARREL), event);
                assertTrue(told.contains("Открытие BR-сундука отменено."), event);
            }
            // A spectator may not open a crate, and a session ends when its owner turns spectator.
            assertTrue(joined(run(host, "spectator on", "use")).contains("Наблюдатель не может открывать BR-сундуки."));
            // After spectator on, the session ends on the next tick rather than at once, which is
            // why tick 1 follows.
            assertTrue(joined(run(host, "spectator off", "use", "spectator on", "tick 1")).contains("Открытие BR-сундука отменено."));
            run(host, "spectator off", "use");
            // Posting the stop event directly must end the session that is still open.
            MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(host.server));
            assertFalse(CrateOpeningManager.isOpening(host.level, BARREL));
        } finally {
            host.stop();
        }
    }

    private static Block block(ExampleHost host, BlockPos pos) {
        return host.level.m_8055_(pos).m_60734_();
    }

    private static Optional<CrateInfo> crate(ExampleHost host, BlockPos pos) {
        return CrateManager.info(host.level, pos);
    }

    private static Collection<CrateInfo> marked(ExampleHost host) {
        return CrateManager.data(host.server).crates();
    }

    /**
     * This returns the tooltip of the stack that host.player.m_21205_() returns, as plain strings
     * for substring checks.
     */
    private static List<String> tooltip(ExampleHost host) {
        return host.player.m_21205_().getTooltipLines(host.player, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }
}
