/*
 * Runs the mod's chat command end to end: each test sends lines through TestGame.chat and checks
 * the end of the feedback. It then checks the config folder on disk and the colours
 * ManagerItemColor.getColors returns for stacks. Every test starts from the DEFAULT preset, and
 * reloadReadsTheEditedRarities shows that a written file is not read until a reload.
 */
package lordalin.rarity;

import static lordalin.rarity.TestGame.CONFIG;
import static lordalin.rarity.TestGame.chat;
import static lordalin.rarity.TestGame.write;
import static net.minecraft.client.main.Main.stack;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import lordalin.rarity.manager.ManagerItemColor;

class CommandTest {
    /**
     * ARGB colours a plain diamond_sword gets under DEFAULT; EPIC is what it gets under VANILLA.
     */
    private static final int[] COMMON = {0xFFCCCCCC, 0xFF555555};
    private static final int[] EPIC = {0xFFC081FF, 0xFF9900FF};

    @BeforeEach
    void defaults() throws Exception {
        // Loads DEFAULT before every test, so each test's colour expectations start from DEFAULT
        // whatever an earlier test changed.
        chat("/vs-rarity config default");
    }

    @Test
    void reloadReadsTheEditedRarities() throws Exception {
        // Leaves only COMMON, with one colour; the next check proves the edit is not yet in
        // effect.
        write("rarities.json", "{\"COMMON\": {\"Priority\": 10, \"Colors\": [\"#123456\"]}}");
        assertArrayEquals(COMMON, ManagerItemColor.getColors(stack("diamond_sword")));

        // endsWith because FEEDBACK may hold several joined messages; §a is Minecraft's green
        // formatting code.
        assertTrue(chat("/vs-rarity reload").endsWith("§aConfiguration reloaded!"));

        assertArrayEquals(new int[] {0xFF123456}, ManagerItemColor.getColors(stack("diamond_sword")));
    }

    @Test
    void configVanillaUnpacksThePreset() throws Exception {
        // Mixed case is accepted and echoed upper-cased.
        assertTrue(chat("/vs-rarity config VaNiLLa").endsWith("§aSuccessfully loaded config: §2VANILLA"));

        // VANILLA leaves swords.json but removes armors.json, which the DEFAULT setup had written.
        assertTrue(Files.exists(CONFIG.resolve("items/swords.json")));
        assertFalse(Files.exists(CONFIG.resolve("items/armors.json")));
        assertArrayEquals(EPIC, ManagerItemColor.getColors(stack("diamond_sword")));
    }

    @Test
    void configWithoutPresetChangesNothing() throws Exception {
        write("items/extra.json", "[]");

        // An unknown name is echoed upper-cased in red (§c, §4), and the marker file and colours
        // stay as they were.
        assertTrue(chat("/vs-rarity config nope").endsWith("§cNot found config §4NOPE"));

        assertTrue(Files.exists(CONFIG.resolve("items/extra.json")));
        assertArrayEquals(COMMON, ManagerItemColor.getColors(stack("diamond_sword")));
    }

    @Test
    void configDefaultWritesTheDefaultsAgain() throws Exception {
        // Leaves DEFAULT first, so the command below has both files and colours to restore.
        chat("/vs-rarity config vanilla");

        assertTrue(chat("/vs-rarity config default").endsWith("§aSuccessfully loaded config: §2DEFAULT"));

        assertTrue(Files.exists(CONFIG.resolve("items/armors.json")));
        assertArrayEquals(COMMON, ManagerItemColor.getColors(stack("diamond_sword")));
    }

    @Test
    void completionsWhileTyping() throws Exception {
        var dispatcher = TestGame.dispatcher();

        // Root literals after 'vs-rarity ', upper-case preset names after 'config ', and the
        // lowercase prefix 'v' still offers VANILLA.
        assertEquals(List.of("config", "reload"), dispatcher.getCompletionSuggestions("vs-rarity ", TestGame.SOURCE));
        assertEquals(List.of("DEFAULT", "VANILLA"), dispatcher.getCompletionSuggestions("vs-rarity config ", TestGame.SOURCE));
        assertEquals(List.of("VANILLA"), dispatcher.getCompletionSuggestions("vs-rarity config v", TestGame.SOURCE));
    }

    @Test
    void loadingRules() throws Exception {
        // Both key spellings load; '#12345' has only five hex digits, and '80010203' has no '#'.
        write("rarities.json", """
                {"CAMEL": {"priority": 1, "color": ["#010203"]},
                 "PASCAL": {"Priority": 2, "Colors": ["80010203", "#040506"]},
                 "BROKEN": {"Priority": 3, "Colors": ["#12345"]}}""");
        write("items/array.json", """
                [{"rarity": "CAMEL", "material": "stick"}, {"Rarity": "BROKEN", "Material": "stick"}]""");
        write("items/object.json", """
                {"Rarity": "PASCAL", "Material": "paper"}""");
        write("items/unknown.json", """
                [{"Rarity": "NOPE", "Material": "apple"}]""");

        chat("/vs-rarity reload");

        // The stick keeps CAMEL's colour although BROKEN has the higher priority, so the rarity
        // with the malformed colour is dropped while the rest still loads.
        assertArrayEquals(new int[] {0xFF010203}, ManagerItemColor.getColors(stack("stick")));
        // Eight hex digits keep their own alpha (0x80); six get FF.
        assertArrayEquals(new int[] {0x80010203, 0xFF040506}, ManagerItemColor.getColors(stack("paper")));
        // A rule naming an undefined rarity leaves the apple with no colours (null) rather than
        // failing.
        assertNull(ManagerItemColor.getColors(stack("apple")));
    }
}
