package cytetia;

import examplehost.ExampleHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Starts the example host in a test's own game folder, with the given lines as the start of
 * config/cytetia/common.toml (keys left out keep their defaults), and collects what the player
 * was told.
 */
final class TestHost {
    static final String DEBUG = "[debug]\nenable_debug_commands = true\n";

    private TestHost() {}

    static ExampleHost start(Path gameDir, String config, int opLevel, String... mods) {
        try {
            Path file = gameDir.resolve("config/cytetia/common.toml");
            Files.createDirectories(file.getParent());
            // The file is written only when absent, so a later start in the same folder keeps the
            // earlier config.
            if (!Files.exists(file)) {
                Files.writeString(file, config);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ExampleHost.start(gameDir, opLevel, List.of(mods));
    }

    static ExampleHost start(Path gameDir) {
        // Debug commands are on, op level is 4, and no mods are listed.
        return start(gameDir, DEBUG, 4);
    }

    /** Runs the lines and returns what the player received meanwhile ("chat: ...", "actionbar: ..."). */
    static List<String> run(ExampleHost host, String... lines) {
        // Only messages added after this count are returned. The copy is needed because subList is
        // a view of the player's growing list.
        int before = host.player.received.size();
        for (String line : lines) {
            host.handle(line);
        }
        return List.copyOf(host.player.received.subList(before, host.player.received.size()));
    }

    static String joined(List<String> received) {
        return String.join("\n", received);
    }
}
