/*
 * Checks two rules of crate opening through a host driven by text commands. The first rule is that
 * a loot plan is fixed by the match seed and keeps the count, weapon, healing and rarity limits.
 * The second is that the opening menu keeps its slots locked until enough ticks have passed. Plans
 * are read straight from CrateManager for a crate found by its position. Each plan is turned into
 * item ids for the rule checks and into slot:stack text for equality checks. The menu test reads
 * both the server menu and the client's copy, because whether the player's rows are shown is
 * checked on the client menu.
 */
package cytetia;

import static cytetia.TestHost.DEBUG;
import static cytetia.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.crate.CrateManager;
import cytetia.loot.LootPlan;
import cytetia.opening.CrateOpeningMenu;

import examplehost.ExampleHost;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the opening rests on: loot plans for a seed, and the crate menu's slot locking. */
class CrateOpeningRulesTest {
    static final Set<String> WEAPONS = Set.of("stone_sword", "iron_sword", "bow", "crossbow", "diamond_sword", "diamond_axe");
    static final Set<String> HEALING = Set.of("bread", "cooked_beef", "potion", "golden_apple");
    static final Map<String, Integer> MORE_THAN_ONE = Map.of("arrow", 3, "spectral_arrow", 3, "bread", 2, "cooked_beef", 3, "potion", 3);
    /**
     * Together these two sets make the rarity cap: at most one entry from EPIC in total, and no
     * entry at all from ABOVE_EPIC.
     */
    static final Set<String> EPIC = Set.of("diamond_axe", "diamond_chestplate", "golden_apple", "ender_pearl");
    static final Set<String> ABOVE_EPIC = Set.of("netherite_sword", "trident", "netherite_chestplate", "enchanted_golden_apple", "totem_of_undying");

    /**
     * Every test crate sits at y=64, z=0, so only x is passed. The lookup throws if the block is
     * not a marked crate, and it throws again if no plan comes back for the size argument 27.
     */
    static List<LootPlan.Entry> plan(ExampleHost host, int x) {
        return CrateManager.createLootPlan(host.level, CrateManager.info(host.level, new BlockPos(x, 64, 0)).orElseThrow(), 27)
                .orElseThrow().entries();
    }

    static List<String> ids(List<LootPlan.Entry> plan) {
        return plan.stream().map(entry -> ForgeRegistries.ITEMS.getKey(entry.stack().m_41720_()).m_135815_()).toList();
    }

    /**
     * Two plans give the same text only when every slot and stack prints the same, so the text
     * works as an equality key and as a set member.
     */
    static String describe(List<LootPlan.Entry> plan) {
        return plan.stream().map(entry -> entry.slot() + ":" + entry.stack()).collect(Collectors.joining(", "));
    }

    @Test
    void lootPlansFollowTheMatchSeedAndTheTierRules(@TempDir Path dir) throws IOException {
        // The profile is written before the host starts so that it can be read at start-up. It
        // fixes rolls at exactly 4, needs one primary_weapon, links 2 ammo rolls to the bow, and
        // caps arrow at 1 and bread at 5 per crate.
        Path profiles = Files.createDirectories(dir.resolve("config/cytetia/profiles"));
        Files.writeString(profiles.resolve("linked.json"), """
                {"schema": 1, "profile": "linked", "rarities": ["common"],
                 "tiers": {"common": {"rolls": {"min": 4, "max": 4}, "rarity_weights": {"common": 1},
                                      "slot_rules": [{"group": "primary_weapon", "min": 1, "max": 1}]}},
                 "items": [
                  {"id": "minecraft:bow", "rarity": "common", "group": "weapon", "weight": 1, "count": {"min": 1, "max": 1},
                   "max_per_crate": 1, "linked_groups": [{"group": "ammo", "min": 2, "max": 2}]},
                  {"id": "minecraft:arrow", "rarity": "common", "group": "ammo", "weight": 1, "count": {"min": 8, "max": 8}, "max_per_crate": 1},
                  {"id": "minecraft:bread", "rarity": "common", "group": "food", "weight": 1, "count": {"min": 3, "max": 3}, "max_per_crate": 5}]}
                """);
        ExampleHost host = TestHost.start(dir, DEBUG + "[general]\nstrict_whitelist = false\n", 4);
        try {
            // These set up three crates: x=2 uses the common tier of the default profile, x=4 uses
            // simple mode, and x=6 uses the linked profile written above.
            run(host, "place chest 2 64 0", "look 2 64 0", "/cytetia mark common default");
            run(host, "place chest 4 64 0", "look 4 64 0", "/cytetia mark simple default");
            run(host, "place chest 6 64 0", "look 6 64 0", "/cytetia mark common linked");
            Set<String> commonPlans = new HashSet<>();
            // Each seed starts a new match, so all three crates are planned again for every seed
            // from 1 to 12.
            for (long seed = 1; seed <= 12; seed++) {
                run(host, "/cytetia match start " + seed);
                List<LootPlan.Entry> common = plan(host, 2);
                // Asking twice inside the same match must give the same plan, so the plan can
                // depend only on the seed and the crate, not on how many times it has been asked
                // for.
                assertEquals(describe(common), describe(plan(host, 2)), "one seed, one plan");
                commonPlans.add(describe(common));

                List<String> ids = ids(common);
                String seen = seed + ": " + ids;
                assertTrue(ids.size() >= 4 && ids.size() <= 6, "rolls 4-6, " + seen);
                assertTrue(ids.stream().anyMatch(WEAPONS::contains), "a primary weapon, " + seen);
                assertTrue(ids.stream().anyMatch(HEALING::contains), "healing, " + seen);
                // The counts group entries by id, for example [bread, bread, bow] gives bread=2
                // and bow=1, and each count is then checked against MORE_THAN_ONE.
                Map<String, Long> counts = ids.stream().collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
                counts.forEach((id, count) -> assertTrue(count <= MORE_THAN_ONE.getOrDefault(id, 1), "max per crate, " + seen));
                assertTrue(ids.stream().filter(EPIC::contains).count() <= 1 && ids.stream().noneMatch(ABOVE_EPIC::contains),
                        "rarity caps, " + seen);

                int simple = plan(host, 4).size();
                assertTrue(simple >= 2 && simple <= 5, "simple mode takes 2-5 items, " + simple);
                // The bow's linked ammo comes with it; arrows stop at one, bread fills the rolls.
                assertEquals(List.of("bow", "arrow", "bread", "bread"), ids(plan(host, 6)));
            }
            // More than 6 different plans out of 12 seeds leaves room for a few seeds to happen to
            // give the same plan.
            assertTrue(commonPlans.size() > 6, "other seeds, other plans");
        } finally {
            // Stopping in finally releases the host even when an assertion fails partway through.
            host.stop();
        }
    }

    @Test
    void crateMenuSlotsStayLockedUntilTheUnlock(@TempDir Path dir) {
        ExampleHost host = TestHost.start(dir);
        try {
            run(host, "/cytetia match start 42", "place chest 2 64 0", "look 2 64 0", "/cytetia mark common default");
            run(host, "give minecraft:stone 5", "use", "tick 5");
            // The server menu and the client's copy are read separately. Each cast throws if some
            // other menu is open, which fails the test when use did not open the crate.
            CrateOpeningMenu menu = (CrateOpeningMenu) host.player.f_36096_;
            CrateOpeningMenu client = (CrateOpeningMenu) host.client.f_91074_.f_36096_;
            // The index 27 + 27 = 54 is used for the slot that holds the given stone, just past
            // two runs of 27 slots.
            int hotbar = 27 + 27;
            Slot crateSlot = menu.f_38839_.get(0);
            Slot stoneSlot = menu.f_38839_.get(hotbar);
            ItemStack stone = host.player.m_21205_();
            // All three slot checks must be false while the crate is locked. They cover placing
            // the stone into crate slot 0, and the player on both crate slot 0 and the stone slot.
            assertFalse(crateSlot.m_5857_(stone) || crateSlot.m_8010_(host.player) || stoneSlot.m_8010_(host.player));
            // A quick-move and a pickup click are tried on the stone slot, then a third menu call
            // must return an empty stack. The stone count still being 5 shows that none of them
            // moved anything.
            menu.m_150399_(hotbar, 0, ClickType.QUICK_MOVE, host.player);
            menu.m_150399_(hotbar, 0, ClickType.PICKUP, host.player);
            assertTrue(menu.m_7648_(host.player, hotbar).m_41619_());
            assertEquals(5, host.player.m_21205_().m_41613_(), "locked: no click moves anything");
            assertFalse(client.f_38839_.get(hotbar).m_6659_(), "the player's rows are hidden while locked");

            // This brings the total to 5 + 25 = 30 ticks after use, and by then the opening is
            // expected to have unlocked.
            run(host, "tick 25");
            Container chest = host.containerAt(new BlockPos(2, 64, 0));
            int loot = 0;
            // This scans for the first non-empty chest slot, which holds the loot that the plan
            // placed.
            while (chest.m_8020_(loot).m_41619_()) {
                loot++;
            }
            // A copy is taken before the move, because the chest slot is empty afterwards and the
            // copy is needed to find the item in the player's inventory.
            ItemStack taken = chest.m_8020_(loot).m_41777_();
            assertTrue(menu.f_38839_.get(loot).m_8010_(host.player));
            menu.m_150399_(loot, 0, ClickType.QUICK_MOVE, host.player);
            assertTrue(chest.m_8020_(loot).m_41619_(), "unlocked: the loot can be taken");
            assertTrue(host.player.m_150109_().f_35974_.stream().anyMatch(stack -> ItemStack.isSameItemSameTags(stack, taken)));

            run(host, "tick 10");
            // The client needs 10 more ticks and one rendered frame before its slot visibility
            // reflects the slide-in.
            host.client.renderFrame(-1, -1);
            assertTrue(client.f_38839_.get(hotbar).m_6659_(), "the player's rows slide in after the unlock");
        } finally {
            host.stop();
        }
    }
}
