/*
 * Rarity definition read from JSON, made of a priority and a list of color strings.
 */
package lordalin.rarity.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigRarity {
    @SerializedName(value = "Priority", alternate = "priority") public int priority;
    /**
     * Accepts four JSON spellings, including the singular Color, and all of them map to this list.
     */
    @SerializedName(value = "Colors", alternate = {"colors", "Color", "color"}) public List<String> colors;

    public ConfigRarity() {}

    public ConfigRarity(int priority, List<String> colors) {
        this.priority = priority;
        this.colors = colors;
    }
}
