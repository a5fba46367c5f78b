/*
 * Test harness: dispatcher() starts the game once and caches it. chat runs lines against that
 * dispatcher with one source that records feedback, and write and deleteConfig edit the mod's
 * config folder.
 */
package lordalin.rarity;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

/** The stand-in game, started once for the tests: chat lines run as Main runs them. */
final class TestGame {
    static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("VS-Rarity");
    static final List<String> FEEDBACK = new ArrayList<>();
    /**
     * Collects feedback text into FEEDBACK, which chat then returns.
     */
    static final FabricClientCommandSource SOURCE = message -> FEEDBACK.add(message.getString());
    private static CommandDispatcher<FabricClientCommandSource> dispatcher;

    private TestGame() {}

    /**
     * Lazy and synchronized: the first caller runs Main.start and every later call reuses that
     * dispatcher.
     */
    static synchronized CommandDispatcher<FabricClientCommandSource> dispatcher() throws InterruptedException {
        if (dispatcher == null) {
            dispatcher = Main.start();
        }
        return dispatcher;
    }

    /** Runs the line and returns the chat feedback it gave. */
    static String chat(String line) throws InterruptedException {
        // Cleared first, so only this line's messages come back, joined by newlines.
        FEEDBACK.clear();
        Main.chat(dispatcher(), SOURCE, line);
        return String.join("\n", FEEDBACK);
    }

    static void write(String file, String json) throws IOException {
        // Creates parent folders, so paths like items/x.json work on an empty config; existing
        // files are overwritten.
        Files.createDirectories(CONFIG.resolve(file).getParent());
        Files.writeString(CONFIG.resolve(file), json);
    }

    static void deleteConfig() throws IOException {
        if (Files.exists(CONFIG)) {
            try (var walk = Files.walk(CONFIG)) {
                // Reverse order deletes files before their folders; a delete that fails is
                // ignored.
                walk.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }
}
