package cytetia.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cytetia.CyteTiaMod;
import cytetia.history.ChangeAuthor;
import cytetia.history.ChangeLogManager;

import examplehost.ExampleHost;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.util.RandomSource;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LootAndHistoryTest {
    @TempDir
    Path gameDir;

    @Test
    void profilesLoadFromAnEmptyFolderAndABrokenProfileIsReportedWhileOthersLoad() throws Exception {
        ExampleHost host = ExampleHost.start(gameDir, 4, List.of());
        try {
            assertTrue(Files.exists(gameDir.resolve("config/cytetia/profiles/default.json")));
            assertTrue(CyteTiaMod.PROFILES.lastReport().errors().isEmpty());
            assertTrue(CyteTiaMod.PROFILES.lastReport().warnings().isEmpty());

            Files.writeString(gameDir.resolve("config/cytetia/profiles/broken.json"), "{ \"schema\": 1, ");
            LootValidationReport report = CyteTiaMod.PROFILES.reload();
            assertTrue(report.hasErrors());
            assertTrue(report.errors().stream().anyMatch(error -> error.contains("broken")), report.errors().toString());
            assertTrue(CyteTiaMod.PROFILES.getProfile("default").isPresent());
        } finally {
            host.stop();
        }
    }

    @Test
    void generationIsRepeatableForASeedAndKeepsToTheTierRollsAndPreviewCountsEveryCrate() {
        ExampleHost host = ExampleHost.start(gameDir, 4, List.of());
        try {
            LootProfile profile = CyteTiaMod.PROFILES.getProfile("default").orElseThrow();
            LootCount rolls = profile.tier("common").orElseThrow().rolls();
            LootGenerator generator = new LootGenerator();
            for (long seed = 0; seed < 40; seed++) {
                List<String> first = describe(generator.generate(profile, "common", RandomSource.m_216335_(seed)));
                assertEquals(first, describe(generator.generate(profile, "common", RandomSource.m_216335_(seed))));
                assertTrue(first.size() >= rolls.min() && first.size() <= rolls.max(), first.toString());
            }

            LootPreviewResult preview = generator.preview(profile, "common", 50, 7L);
            assertEquals(50, preview.simulatedCrates());
            assertEquals(100.0, preview.primaryWeaponPercent());
            assertEquals(0.0, preview.mythicPercent());
            assertTrue(preview.averageStacks() >= rolls.min() && preview.averageStacks() <= rolls.max());
            assertEquals(preview.topDrops(3), generator.preview(profile, "common", 50, 7L).topDrops(3));
        } finally {
            host.stop();
        }
    }

    @Test
    void theChangeLogSurvivesARestartAndAuthorsReadBackFromNbtAndJson() {
        ExampleHost host = ExampleHost.start(gameDir, 4, List.of());
        ChangeAuthor author = ChangeAuthor.of(host.player, "MARK_CRATE", "crate", "c1", "marked");
        ChangeLogManager.record(author);
        ChangeLogManager.record(ChangeAuthor.system("RELOAD", "profile", "default", "reloaded"));
        host.stop();

        host = ExampleHost.start(gameDir, 4, List.of());
        try {
            var recent = ChangeLogManager.readRecent(120);
            assertEquals(List.of("RELOAD", "MARK_CRATE"), recent.stream().map(entry -> entry.action()).toList());
            assertEquals("Player", recent.get(1).playerName());
            assertEquals(1, ChangeLogManager.readRecent(1).size());

            assertEquals(author, ChangeAuthor.load(author.save()));
            assertEquals(author, ChangeAuthor.fromJson(author.toProfileJson()));
        } finally {
            host.stop();
        }
    }

    private static List<String> describe(List<GeneratedLoot> loot) {
        return loot.stream().map(generated -> generated.stack().toString()).toList();
    }
}
