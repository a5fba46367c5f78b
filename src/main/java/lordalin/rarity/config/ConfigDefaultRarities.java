/*
 * Supplies the six default rarities with priorities from 60 for MYSTIC down to 10 for COMMON, in
 * steps of 10, each with two hex color strings.
 */
package lordalin.rarity.config;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigDefaultRarities {
    /**
     * Default priorities and colors for the six built-in rarities.
     */
    public static Map<String, ConfigRarity> getDefaultRarities() {
        // Insertion order is kept, highest priority first.
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>();

        // List.of makes every color list immutable.
        rarities.put("MYSTIC",    new ConfigRarity(60, List.of("#FF6262", "#FF0000")));
        rarities.put("LEGENDARY", new ConfigRarity(50, List.of("#FFA162", "#FF6600")));
        rarities.put("EPIC",      new ConfigRarity(40, List.of("#C081FF", "#9900FF")));
        rarities.put("RARE",      new ConfigRarity(30, List.of("#7691FF", "#0033FF")));
        rarities.put("UNCOMMON",  new ConfigRarity(20, List.of("#91FF91", "#009900")));
        rarities.put("COMMON",    new ConfigRarity(10, List.of("#CCCCCC", "#555555")));

        return rarities;
    }
}
