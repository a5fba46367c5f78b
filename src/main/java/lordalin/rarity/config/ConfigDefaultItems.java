/*
 * Builds the built-in rarity rules, grouped by target file name. swords.json gets six
 * diamond-sword rules from MYSTIC down to COMMON, and each step drops Sharpness by one level, from
 * 5 down to none. armors.json gets a single MYSTIC diamond-chestplate rule. Every rule leaves name
 * empty and customModelData at zero. Each call builds a new map and new rule objects.
 */
package lordalin.rarity.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigDefaultItems {
    /**
     * Returns the built-in sword and armor rules, keyed by file name.
     */
    public static Map<String, List<ConfigItemRule>> getDefaultItems() {
        // LinkedHashMap keeps insertion order, so iteration yields swords.json before armors.json.
        Map<String, List<ConfigItemRule>> defaults = new LinkedHashMap<>();

        List<ConfigItemRule> swords = new ArrayList<>();

        // Enchantment entries are written as a name, a space and a level, as in "SHARPNESS 5".
        ConfigItemRule d1 = new ConfigItemRule();
        d1.rarity = "MYSTIC";
        d1.material = "DIAMOND_SWORD";
        d1.name = "";
        d1.customModelData = 0;
        // Arrays.asList returns a fixed-size list, so adding to or removing from these enchantment
        // lists throws.
        d1.enchantments = Arrays.asList("SHARPNESS 5", "UNBREAKING 3");
        swords.add(d1);

        ConfigItemRule d2 = new ConfigItemRule();
        d2.rarity = "LEGENDARY";
        d2.material = "DIAMOND_SWORD";
        d2.name = "";
        d2.customModelData = 0;
        d2.enchantments = Arrays.asList("SHARPNESS 4", "UNBREAKING 3");
        swords.add(d2);

        ConfigItemRule d3 = new ConfigItemRule();
        d3.rarity = "EPIC";
        d3.material = "DIAMOND_SWORD";
        d3.name = "";
        d3.customModelData = 0;
        d3.enchantments = Arrays.asList("SHARPNESS 3", "UNBREAKING 3");
        swords.add(d3);

        ConfigItemRule d4 = new ConfigItemRule();
        d4.rarity = "RARE";
        d4.material = "DIAMOND_SWORD";
        d4.name = "";
        d4.customModelData = 0;
        d4.enchantments = Arrays.asList("SHARPNESS 2", "UNBREAKING 3");
        swords.add(d4);

        ConfigItemRule d5 = new ConfigItemRule();
        d5.rarity = "UNCOMMON";
        d5.material = "DIAMOND_SWORD";
        d5.name = "";
        d5.customModelData = 0;
        d5.enchantments = Arrays.asList("SHARPNESS 1", "UNBREAKING 3");
        swords.add(d5);

        ConfigItemRule d6 = new ConfigItemRule();
        d6.rarity = "COMMON";
        d6.material = "DIAMOND_SWORD";
        d6.name = "";
        d6.customModelData = 0;
        // COMMON has no enchantments, so it gets an empty, growable list rather than null.
        d6.enchantments = new ArrayList<>();
        swords.add(d6);

        defaults.put("swords.json", swords);

        List<ConfigItemRule> armors = new ArrayList<>();

        ConfigItemRule a1 = new ConfigItemRule();
        a1.rarity = "MYSTIC";
        a1.material = "DIAMOND_CHESTPLATE";
        a1.name = "";
        a1.customModelData = 0;
        a1.enchantments = Arrays.asList("PROTECTION 4", "UNBREAKING 3");
        armors.add(a1);

        defaults.put("armors.json", armors);

        return defaults;
    }
}
