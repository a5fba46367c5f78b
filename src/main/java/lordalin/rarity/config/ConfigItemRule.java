package lordalin.rarity.config;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON rule that assigns a rarity to matching items.
 *
 * Each field accepts both a PascalCase and a camelCase JSON name.
 */
public class ConfigItemRule {
    /**
     * The initializers act as defaults when a key is missing from the JSON. When writing, Gson
     * uses the PascalCase name.
     */
    @SerializedName(value = "Rarity", alternate = "rarity") public String rarity = "COMMON";
    @SerializedName(value = "Material", alternate = "material") public String material = "";
    @SerializedName(value = "Name", alternate = "name") public String name = "";
    @SerializedName(value = "CustomModelData", alternate = "customModelData") public int customModelData = 0;
    @SerializedName(value = "Enchantments", alternate = "enchantments") public List<String> enchantments = new ArrayList<>();
}
