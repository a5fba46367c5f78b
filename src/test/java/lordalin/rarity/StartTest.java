/*
 * Checks a cold start: with no config folder, Main.start must write rarities.json and both DEFAULT
 * item files. It must also register vs-rarity as the only completion for 'vs'.
 */
package lordalin.rarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.client.main.Main;

class StartTest {
    @Test
    void startWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
        // Deleting first means the files checked below can only come from startup.
        TestGame.deleteConfig();

        var dispatcher = Main.start();

        assertTrue(Files.readString(TestGame.CONFIG.resolve("rarities.json")).contains("MYSTIC"));
        assertTrue(Files.readString(TestGame.CONFIG.resolve("items/swords.json")).contains("DIAMOND_SWORD"));
        assertTrue(Files.readString(TestGame.CONFIG.resolve("items/armors.json")).contains("DIAMOND_CHESTPLATE"));
        assertEquals(List.of("vs-rarity"), dispatcher.getCompletionSuggestions("vs", TestGame.SOURCE));
    }
}
