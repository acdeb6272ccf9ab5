/*
 * Exercises crate opening through the example host. A marked crate opened with use shows a locked
 * screen that rolls single fake items, then fills the real chest in those same slots and unlocks.
 * Encrypted crates put a binary lock challenge first, with its cooldown, timeout and a fallback to
 * standard loot. Wand outlines and the ammo highlight are checked through the renderer's draw
 * counters and the records of what the last GUI frame drew. Shared helpers build the marking
 * script, the encryption config, the correct or wrong lock answer, and the list of stacks enclosed
 * by every highlight strip.
 */
package cytetia;

import static cytetia.TestHost.DEBUG;
import static cytetia.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.client.AmmoHighlightFrame;
import cytetia.client.gui.CrateOpeningScreen;
import cytetia.opening.CrateOpeningMenu;

import examplehost.ExampleHost;

import com.mojang.blaze3d.vertex.BufferUploader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Opening, encrypted crates, the crate overlay and the ammo highlight, through the example host. */
class CrateOpeningJobsTest {
    /**
     * A three-line script: place a chest, look at it, mark it common on the default profile.
     * lines() splits it into separate host lines.
     */
    static final String MARKED_CHEST = "place chest 2 64 0\nlook 2 64 0\n/cytetia mark common default";
    /**
     * Appends a section with chance_percent = 100 to the debug config, so every marked crate opens
     * encrypted.
     */
    static final String ENCRYPTED = DEBUG + "[encrypted_crates]\nchance_percent = 100\n";

    static String[] lines(String text) {
        return text.split("\n");
    }

    /**
     * Collects, in ascending order, the slot indices below size whose stacks pass the check, so a
     * set taken from the chest compares directly with one taken from the menu.
     */
    static Set<Integer> filledSlots(Container container, int size) {
        Set<Integer> slots = new TreeSet<>();
        for (int i = 0; i < size; i++) {
            if (!container.m_8020_(i).m_41619_()) {
                slots.add(i);
            }
        }
        return slots;
    }

    static CrateOpeningMenu openMenu(ExampleHost host) {
        // Fails the test unless the current client screen is a CrateOpeningScreen, and returns
        // that screen's menu.
        return assertInstanceOf(CrateOpeningScreen.class, host.client.f_91080_).m_6262_();
    }

    @Test
    void openingAMarkedCrateRollsFakeLootThenUnlocksTheRealLoot(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            run(host, "/cytetia match start 42");
            run(host, lines(MARKED_CHEST));
            assertEquals(List.of("actionbar: BR-сундук открывается..."), run(host, "use"));
            CrateOpeningMenu menu = openMenu(host);
            // The locked screen shows a title, the class and a 2s countdown.
            assertEquals(List.of("Opening BRChest...", "Class: common", "2s"), host.client.renderFrame(-1, -1));

            List<String> rolling = run(host, "tick 10");
            // Copying into a TreeSet collapses the repeats to one sound name, and the size check
            // that follows still requires five events.
            assertEquals(List.of("sound: minecraft:block.note_block.hat"), List.copyOf(new TreeSet<>(rolling)));
            assertEquals(5, rolling.size());
            Container chest = host.containerAt(new BlockPos(2, 64, 0));
            assertTrue(chest.m_7983_(), "the loot is not in the chest before the unlock");
            Set<Integer> fakeSlots = new TreeSet<>();
            // Slots 0-26 are the chest's part of the menu; each filled slot there must hold a
            // stack of one.
            for (int slot = 0; slot < 27; slot++) {
                ItemStack shown = menu.f_38839_.get(slot).m_7993_();
                if (!shown.m_41619_()) {
                    fakeSlots.add(slot);
                    assertEquals(1, shown.m_41613_(), "fake rolls show single items");
                }
            }
            assertFalse(fakeSlots.isEmpty());

            // Twenty more ticks, thirty in all, finish the opening.
            List<String> done = run(host, "tick 20");
            assertTrue(done.containsAll(List.of("actionbar: Лут открыт!", "sound: minecraft:entity.player.levelup")), done.toString());
            assertTrue(menu.isUnlocked());
            assertEquals(fakeSlots, filledSlots(chest, 27), "the fake rolls ran in the real loot's slots");
            for (int slot : fakeSlots) {
                // After the unlock, the menu shows the real stacks, matching the chest in item,
                // tags and count.
                assertTrue(ItemStack.isSameItemSameTags(chest.m_8020_(slot), menu.f_38839_.get(slot).m_7993_()));
                assertEquals(chest.m_8020_(slot).m_41613_(), menu.f_38839_.get(slot).m_7993_().m_41613_());
            }
            assertEquals(List.of("BRChest", "Class: common"), host.client.renderFrame(-1, -1).subList(0, 2));

            // Opened again in this match: the filled chest, unlocked at once, without a new roll.
            run(host, "close");
            // Reopening in the same match produces no events.
            assertEquals(List.of(), run(host, "use"));
            assertTrue(openMenu(host).isUnlocked());
            assertEquals(fakeSlots, filledSlots(chest, 27));
        } finally {
            host.stop();
        }
    }

    @Test
    void openingBranchesCloseOffHandUnmarkedAndNoAnimation(@TempDir Path dir) {
        // Each host gets its own subdirectory so the second host's config is not mixed with the
        // first one's.
        ExampleHost host = TestHost.start(dir.resolve("animated"));
        try {
            run(host, "/cytetia match start 42");
            run(host, lines(MARKED_CHEST));
            // Using with the off hand produces no events and opens no screen.
            assertEquals(List.of(), run(host, "use offhand"), "the off hand does not open a marked crate");
            assertNull(host.client.f_91080_);

            // Closing mid-opening ends the session quietly and leaves the crate as it was.
            run(host, "use", "tick 5");
            assertEquals(List.of(), run(host, "close", "tick 40"));
            assertTrue(host.containerAt(new BlockPos(2, 64, 0)).m_7983_());
            // The crate opens with the animation message again, so the closed session did not use
            // it up.
            assertEquals(List.of("actionbar: BR-сундук открывается..."), run(host, "use"));
            run(host, "close");

            // An unmarked chest opened with the off hand gets the ordinary container screen.
            run(host, "place chest 4 64 0", "look 4 64 0", "use offhand");
            assertInstanceOf(ContainerScreen.class, host.client.f_91080_, "an unmarked chest opens as usual");
        } finally {
            host.stop();
        }

        // The second host disables the opening animation through its config.
        host = TestHost.start(dir.resolve("plain"), DEBUG + "[opening_animation]\nenabled = false\n", 4);
        try {
            run(host, "/cytetia match start 42");
            run(host, lines(MARKED_CHEST));
            assertEquals(List.of(), run(host, "use"));
            assertTrue(openMenu(host).isUnlocked(), "without the animation the filled crate opens at once");
            assertFalse(host.containerAt(new BlockPos(2, 64, 0)).m_7983_());
        } finally {
            host.stop();
        }
    }

    /** The label of the right (or a wrong) answer, as the opening screen draws it. */
    static String answer(CrateOpeningMenu menu, boolean right) {
        // Game type 0 asks for one bit: the low bit of the target, flipped for a wrong answer
        // (target 5 gives "1" right and "0" wrong).
        int target = menu.encryptionTarget();
        if (menu.encryptionGameType() == 0) {
            return String.valueOf((target & 1) ^ (right ? 0 : 1));
        }
        // Otherwise the answer is a 4-bit code. A wrong code is target + 1 masked to 4 bits (15
        // becomes 0), and the binary string is padded with zeros (5 becomes "0101").
        int code = right ? target : (target + 1) & 15;
        return String.format("%4s", Integer.toBinaryString(code)).replace(' ', '0');
    }

    @Test
    void encryptedCrateIsCrackedOnTheScreenThenFilledWithBonusLoot(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir, ENCRYPTED, 4);
        try {
            run(host, "/cytetia match start 42");
            run(host, lines(MARKED_CHEST));
            assertEquals(List.of("actionbar: Обнаружен Encrypted BR-сундук. Взломайте бинарный замок."), run(host, "use"));
            CrateOpeningMenu menu = openMenu(host);
            // The challenge length must lie between 4 and 7 steps.
            int steps = menu.encryptionRequiredSteps();
            assertTrue(menu.isDecrypting() && steps >= 4 && steps <= 7);
            List<String> frame = host.client.renderFrame(-1, -1);
            assertTrue(frame.containsAll(List.of("ENCRYPTED // MATRIX LINK", "DECRYPT 0/" + steps + "  30s")), frame.toString());

            // A wrong answer resets the matrix and starts a cooldown.
            List<String> wrong = run(host, "click " + answer(menu, false));
            assertEquals("actionbar: Неверная последовательность. Матрица сброшена.", wrong.get(0));
            assertEquals(List.of(), run(host, "click " + answer(menu, true)), "an input within the cooldown is dropped");
            assertEquals(0, menu.encryptionProgress());

            List<String> last = List.of();
            // Each step waits 2 ticks, past the cooldown, before a right answer raises the
            // progress by one.
            for (int step = 1; step <= steps; step++) {
                last = run(host, "tick 2", "click " + answer(menu, true));
                assertEquals(step, menu.encryptionProgress());
            }
            assertEquals("actionbar: Шифр принят. Расшифровка завершена.", last.get(0));
            // Once decrypted, the menu is neither decrypting nor unlocked yet, and the chest is
            // still empty until the fill ticks.
            assertFalse(menu.isDecrypting() || menu.isUnlocked());
            Container chest = host.containerAt(new BlockPos(2, 64, 0));
            assertTrue(chest.m_7983_());

            assertTrue(run(host, "tick 30").contains("actionbar: Encrypted-лут расшифрован и открыт!"));
            // The default 84-94 % of 27 slots: far more than the 4-6 stacks of a common crate's own rolls.
            int filled = filledSlots(chest, 27).size();
            assertTrue(filled >= 23 && filled <= 26, "filled " + filled);
            assertEquals("Encrypted BRChest", host.client.renderFrame(-1, -1).get(0));
        } finally {
            host.stop();
        }
    }

    @Test
    void encryptedChallengeTimesOutAndUnreachableBonusFallsBackToStandardLoot(@TempDir Path dir) {
        // This config cancels the challenge after 40 ticks.
        ExampleHost host = TestHost.start(dir.resolve("timeout"), ENCRYPTED + "challenge_timeout_ticks = 40\n", 4);
        try {
            run(host, "/cytetia match start 42");
            run(host, lines(MARKED_CHEST));
            run(host, "use");
            int steps = openMenu(host).encryptionRequiredSteps();
            // Nothing happens for 39 ticks; the 40th tick cancels the opening and closes the
            // screen.
            assertEquals(List.of(), run(host, "tick 39"));
            assertEquals(List.of("actionbar: Открытие BR-сундука отменено."), run(host, "tick 1"));
            assertNull(host.client.f_91080_);
            assertTrue(host.containerAt(new BlockPos(2, 64, 0)).m_7983_());
            run(host, "use");
            // The reopened crate asks for the same number of steps as before.
            assertEquals(steps, openMenu(host).encryptionRequiredSteps(), "the same crate keeps its challenge this match");
        } finally {
            host.stop();
        }

        // The default profile's limits cannot fill 84-94 % of a double chest: the crate opens as a standard one.
        host = TestHost.start(dir.resolve("fallback"), ENCRYPTED, 4);
        try {
            // The extra chest at 3 64 0 is placed before the marked chest at 2 64 0, so the marked
            // crate is a double chest.
            run(host, "/cytetia match start 42", "place chest 3 64 0");
            run(host, lines(MARKED_CHEST));
            List<String> opened = run(host, "use");
            // A chat warning about the profile comes first, then the normal opening message, and
            // the menu is not encrypted.
            assertTrue(opened.get(0).startsWith("chat: CyteTia: профиль не позволяет заполнить Encrypted-бонус"), opened.toString());
            assertEquals("actionbar: BR-сундук открывается...", opened.get(1));
            assertFalse(openMenu(host).isEncrypted());
        } finally {
            host.stop();
        }
    }

    @Test
    void heldWandOutlinesTheSnapshotCratesNearThePlayer(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            // Two crates stand near the origin and one near x 150; the player returns to the
            // origin before the match starts.
            run(host, lines(MARKED_CHEST));
            run(host, "place barrel 5 64 3", "look 5 64 3", "/cytetia mark rare default");
            run(host, "tp 150 64 0", "place chest 152 64 0", "look 152 64 0", "/cytetia mark epic default", "tp 0 64 0");
            run(host, "/cytetia match start 42");

            // The draw counter is recorded before the frame so only that frame's draws are
            // compared.
            int draws = BufferUploader.drawCount;
            host.client.renderFrame(-1, -1);
            assertEquals(draws, BufferUploader.drawCount, "nothing is outlined without a wand");

            run(host, "give cytetia:crate_marker_wand");
            host.client.renderFrame(-1, -1);
            // One buffer per frame; each crate is 12 edge bars of 6 quads (288 vertices).
            assertEquals(draws + 1, BufferUploader.drawCount);
            // Two crates near the player give 2 × 288 = 576 vertices.
            assertEquals(2 * 288, BufferUploader.lastVertexCount, "the two crates near the player");

            run(host, "tp 150 64 0");
            host.client.renderFrame(-1, -1);
            // At x 150, only the crate placed there is outlined.
            assertEquals(288, BufferUploader.lastVertexCount, "only the crate near the player");
        } finally {
            host.stop();
        }
    }

    @Test
    void ammoForACarriedGunIsFramedAndTooltippedInCrateAndChestMenus(@TempDir Path dir) throws IOException {
        Path profiles = Files.createDirectories(dir.resolve("config/cytetia/profiles"));
        // A profile with two fixed rolls and two common ammo entries, each capped at one per
        // crate.
        Files.writeString(profiles.resolve("ammo.json"), """
                {"schema": 1, "profile": "ammo", "rarities": ["common"],
                 "tiers": {"common": {"rolls": {"min": 2, "max": 2}, "rarity_weights": {"common": 1}, "slot_rules": []}},
                 "items": [
                  {"id": "tacz:ammo", "nbt": "{AmmoId:\\"tacz:46x30\\"}", "rarity": "common", "group": "ammo", "weight": 1, "count": {"min": 30, "max": 30}, "max_per_crate": 1},
                  {"id": "tacz:ammo", "nbt": "{AmmoId:\\"tacz:9mm\\"}", "rarity": "common", "group": "ammo", "weight": 1, "count": {"min": 20, "max": 20}, "max_per_crate": 1}]}
                """);
        // The gun's ammo comes from TaCZ's gun index (no built-in fallback knows the MP7).
        ExampleHost host = TestHost.start(dir, DEBUG, 4, "tacz");
        try {
            run(host, "place chest 2 64 0", "look 2 64 0", "/cytetia mark common ammo");
            // Holding the MP7, the player opens the crate; after 5 ticks it is still locked.
            run(host, "give tacz:modern_kinetic_gun 1 {GunId:\"tacz:hk_mp7\"}", "use", "tick 5");
            host.client.renderFrame(-1, -1);
            assertTrue(framedAmmo().isEmpty(), "nothing is framed while the crate is locked");

            run(host, "tick 30");
            assertAmmoHighlight(host);
            // Once unmarked, the same chest opens as a plain container screen, and the highlight
            // must still appear there.
            run(host, "close", "/cytetia unmark", "use");
            assertInstanceOf(ContainerScreen.class, host.client.f_91080_);
            assertAmmoHighlight(host);
        } finally {
            host.stop();
        }

        // A second host on the same directory runs without TaCZ.
        host = TestHost.start(dir, DEBUG, 4);
        try {
            run(host, "give tacz:modern_kinetic_gun 1 {GunId:\"tacz:hk_mp7\"}", "look 2 64 0", "use");
            host.client.renderFrame(-1, -1);
            assertEquals(List.of(), framedAmmo(), "without TaCZ the MP7's ammo is unknown");
        } finally {
            host.stop();
        }
    }

    /**
     * Exactly the 46x30 stack must be framed. Hovering each tagged stack at its centre (x1 + 8, y1
     * + 8) must show the tooltip only for that stack.
     */
    static void assertAmmoHighlight(ExampleHost host) {
        host.client.renderFrame(-1, -1);
        assertEquals(List.of("{AmmoId:\"tacz:46x30\"}"), framedAmmo());
        for (GuiGraphics.Drawn item : GuiGraphics.lastFrameDrawn()) {
            if (item.item() != null && item.item().m_41782_()) {
                boolean match = item.item().m_41783_().toString().contains("46x30");
                List<String> hovered = host.client.renderFrame(item.x1() + 8, item.y1() + 8);
                assertEquals(match, hovered.contains("Ammo for a gun you carry"), item.item().m_41783_().toString());
            }
        }
    }

    /** The tags of the ammo stacks the last frame framed with the highlight strips. */
    static List<String> framedAmmo() {
        List<GuiGraphics.Drawn> drawn = GuiGraphics.lastFrameDrawn();
        List<String> framed = new ArrayList<>();
        for (GuiGraphics.Drawn item : drawn) {
            // Skips records with no item or no tag, and the gun itself, which carries a GunId tag.
            if (item.item() == null || !item.item().m_41782_() || item.item().m_41783_().toString().contains("GunId")) {
                continue;
            }
            int strips = 0;
            // A stack counts as framed only when, for each strip, some item-less fill of that
            // colour sits at the strip's offsets from the stack's corner. The > 0 ? 1 : 0 counts a
            // strip once even if it was drawn twice.
            for (AmmoHighlightFrame.Strip strip : AmmoHighlightFrame.strips()) {
                strips += drawn.stream().filter(fill -> fill.color() == strip.color() && fill.item() == null
                        && fill.x1() == item.x1() + strip.left() && fill.y1() == item.y1() + strip.top()
                        && fill.x2() == item.x1() + strip.right() && fill.y2() == item.y1() + strip.bottom()).count() > 0 ? 1 : 0;
            }
            if (strips == AmmoHighlightFrame.strips().size()) {
                framed.add(item.item().m_41783_().toString());
            }
        }
        return framed;
    }
}
