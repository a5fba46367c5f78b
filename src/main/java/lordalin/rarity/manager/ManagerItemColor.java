/*
 * Maps item stacks to rarity color arrays defined by JSON files in a VS-Rarity folder under the
 * Fabric config directory, and can replace that folder with a preset zip bundled in the mod. A
 * reload reads rarities into PARSED_RARITIES first, then compiles item rules against them into
 * activeRules sorted by descending priority, then clears the caches and bumps configVersion. A
 * lookup goes from getColors to the per-item candidate list in CANDIDATE_RULES, then to the first
 * candidate whose custom model data, name fragment and enchantments all match. Results are kept in
 * a small set-associative cache keyed by stack identity. All state is static and shared by every
 * caller.
 */
package lordalin.rarity.manager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.Enchantment;

import lordalin.rarity.RarityClient;
import lordalin.rarity.config.ConfigDefaultItems;
import lordalin.rarity.config.ConfigDefaultRarities;
import lordalin.rarity.config.ConfigItemRule;
import lordalin.rarity.config.ConfigRarity;

public final class ManagerItemColor {

    /**
     * Pretty printing only affects the default files written on first load, so they stay readable
     * and editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File MOD_CONFIG_DIR = new File(FabricLoader.getInstance().getConfigDir().toFile(), "VS-Rarity");
    private static final File RARITIES_FILE = new File(MOD_CONFIG_DIR, "rarities.json");
    private static final File ITEMS_DIR = new File(MOD_CONFIG_DIR, "items");

    /**
     * Holds one to three parsed ARGB colors, and the priority that is copied into every rule using
     * this rarity.
     */
    private record ParsedRarity(int[] colors, int priority) {
    }

    /**
     * Keyed by the trimmed upper-case rarity name; rebuilt by each loadRarities and read by
     * compileRule, so rarities must be loaded before items.
     */
    private static final Map<String, ParsedRarity> PARSED_RARITIES = new HashMap<>();
    /**
     * Keyed by Item instance identity, holding that item's matching rules in priority order. The
     * map is synchronized because the async reload clears it while lookups read and fill it.
     */
    private static final Map<Item, CompiledRule[]> CANDIDATE_RULES = Collections.synchronizedMap(new IdentityHashMap<>());
    private static final CompiledRule[] NO_RULES = new CompiledRule[0];
    private static final String[] NO_ENCHANTMENTS = new String[0];
    /**
     * Volatile so a reload's new array is visible to lookup threads; the array is replaced whole
     * and never changed in place.
     */
    private static volatile CompiledRule[] activeRules = NO_RULES;
    /**
     * Incremented once at the end of each completed reload.
     */
    private static final AtomicInteger configVersion = new AtomicInteger(0);
    /**
     * 128 sets of 4 ways give 512 slots. Both counts are powers of two, so masks stand in for
     * modulo when picking a set and cycling ways.
     */
    private static final int CACHE_WAYS = 4;
    private static final int CACHE_SET_COUNT = 128;
    private static final int CACHE_SET_MASK = CACHE_SET_COUNT - 1;
    private static final int CACHE_SIZE = CACHE_SET_COUNT * CACHE_WAYS;
    /**
     * Parallel arrays: slot i holds a stack reference and its result. A null key marks an empty
     * slot.
     */
    private static final ItemStack[] CACHE_KEYS = new ItemStack[CACHE_SIZE];
    private static final int[][] CACHE_VALUES = new int[CACHE_SIZE][];
    /**
     * Per set, the way to overwrite next once all four ways are taken; it cycles 0, 1, 2, 3, 0.
     */
    private static final byte[] CACHE_NEXT_WAY = new byte[CACHE_SET_COUNT];
    /**
     * Cached in place of null for a stack with no matching rule, so a known miss is told apart
     * from an empty slot; it is compared by identity.
     */
    private static final int[] EMPTY_COLOR = new int[0];

    /**
     * Prevents the utility class from being instantiated.
     */
    private ManagerItemColor() {
    }

    /**
     * Returns "DEFAULT" first, then the upper-cased base name of each zip directly inside the
     * mod's configs resource folder. If listing fails, only "DEFAULT" and any names found before
     * the error are returned.
     */
    public static List<String> getAvailableConfigs() {
        List<String> configs = new ArrayList<>();
        configs.add("DEFAULT");

        FabricLoader.getInstance().getModContainer(RarityClient.MOD_ID).ifPresent(mod -> {
            try {
                // Search for the folder in JAR resources
                var optPath = mod.findPath("assets/vs-rarity/configs");
                if (optPath.isPresent()) {
                    try (var walk = Files.walk(optPath.get(), 1)) {
                        walk.filter(p -> p.toString().endsWith(".zip"))
                                .forEach(p -> {
                                    // For example "vanilla.zip" becomes "VANILLA"; applyConfig
                                    // lowercases it again to build the resource path.
                                    String name = p.getFileName().toString().replace(".zip", "");
                                    configs.add(name.toUpperCase(Locale.ROOT));
                                });
                    }
                }
            } catch (Exception e) {
                RarityClient.LOGGER.error("Failed to list config files", e);
            }
        });
        return configs;
    }

    /**
     * Runs on the common async pool and completes with true only after the new files are written
     * and loaded; any exception is logged and gives false.
     */
    public static CompletableFuture<Boolean> applyConfig(String configName) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // DEFAULT in any case wipes the folder, so loadConfig finds no rarities.json and
                // no item files and writes the built-in defaults.
                if (configName.equalsIgnoreCase("default")) {
                    deleteDirectory(MOD_CONFIG_DIR);
                    loadConfig().join();
                    return true;
                }

                String resourcePath = "/assets/vs-rarity/configs/" + configName.toLowerCase(Locale.ROOT) + ".zip";
                try (InputStream is = ManagerItemColor.class.getResourceAsStream(resourcePath)) {
                    // The resource is checked before anything is deleted, so an unknown name
                    // returns false and leaves the current config on disk.
                    if (is == null)
                        return false;

                    // Clearing first stops files from the previous preset from being loaded
                    // alongside the new one.
                    deleteDirectory(MOD_CONFIG_DIR);
                    if (!MOD_CONFIG_DIR.exists() && !MOD_CONFIG_DIR.mkdirs())
                        return false;

                    try (ZipInputStream zis = new ZipInputStream(is)) {
                        ZipEntry entry;
                        while ((entry = zis.getNextEntry()) != null) {
                            File outFile = new File(MOD_CONFIG_DIR, entry.getName());

                            // Security check against Zip Slip
                            if (!outFile.getCanonicalPath().startsWith(MOD_CONFIG_DIR.getCanonicalPath()))
                                continue;

                            if (entry.isDirectory()) {
                                if (!outFile.exists() && !outFile.mkdirs()) {
                                    RarityClient.LOGGER.debug("Could not create directory: {}", outFile.getName());
                                }
                            } else {
                                File parent = outFile.getParentFile();
                                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                                    RarityClient.LOGGER.debug("Could not create parent directory for: {}", outFile.getName());
                                }

                                // Copies only the current entry: the zip stream's read signals the
                                // end of each entry, not of the whole archive.
                                try (FileOutputStream fos = new FileOutputStream(outFile)) {
                                    byte[] buffer = new byte[2048];
                                    int len;
                                    while ((len = zis.read(buffer)) > 0)
                                        fos.write(buffer, 0, len);
                                }
                            }
                        }
                    }
                }

                // Joining means true is returned only once the new rules are active.
                loadConfig().join();
                return true;
            } catch (Exception e) {
                RarityClient.LOGGER.error("Failed to apply config: {}", configName, e);
                return false;
            }
        });
    }

    /**
     * Deletes depth-first, because a directory can only be removed once it is empty. Failed
     * deletes are not reported.
     */
    private static void deleteDirectory(File directory) {
        if (directory.exists()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        deleteDirectory(file);
                    } else {
                        file.delete();
                    }
                }
            }
            directory.delete();
        }
    }

    /**
     * The folders are created on the calling thread; the parsing runs asynchronously.
     */
    public static CompletableFuture<Void> loadConfig() {
        if (!MOD_CONFIG_DIR.exists() && !MOD_CONFIG_DIR.mkdirs()) {
            RarityClient.LOGGER.warn("Failed to create configuration folder!");
        }
        if (!ITEMS_DIR.exists() && !ITEMS_DIR.mkdirs()) {
            RarityClient.LOGGER.warn("Failed to create item folder!");
        }

        return CompletableFuture.runAsync(() -> {
            // Order matters: loadItems resolves rule rarities through PARSED_RARITIES, and the
            // caches are cleared only after activeRules has been replaced.
            loadRarities();
            loadItems();
            clearRuntimeCaches();
            configVersion.incrementAndGet();
        });
    }

    /**
     * Callers can compare this with a stored value to notice that a reload has finished.
     */
    public static int getConfigVersion() {
        return configVersion.get();
    }

    /**
     * Also resets the eviction pointers, so each set fills from way 0 again.
     */
    private static void clearRuntimeCaches() {
        Arrays.fill(CACHE_KEYS, null);
        Arrays.fill(CACHE_VALUES, null);
        Arrays.fill(CACHE_NEXT_WAY, (byte) 0);
        CANDIDATE_RULES.clear();
    }

    private static void loadRarities() {
        Map<String, ConfigRarity> rarities = new LinkedHashMap<>();
        Type type = new TypeToken<LinkedHashMap<String, ConfigRarity>>() {
        }.getType();

        if (RARITIES_FILE.exists()) {
            try (FileReader reader = new FileReader(RARITIES_FILE)) {
                Map<String, ConfigRarity> loaded = GSON.fromJson(reader, type);
                // Gson returns null for an empty file, which keeps the empty map.
                if (loaded != null)
                    rarities = loaded;
            } catch (Exception e) {
                // On a read or parse error the map stays empty, so every item rule is later
                // skipped as naming an unknown rarity.
                RarityClient.LOGGER.error("Error loading rarities.json!", e);
            }
        } else {
            // Create default config
            rarities = ConfigDefaultRarities.getDefaultRarities();
            try (FileWriter writer = new FileWriter(RARITIES_FILE)) {
                GSON.toJson(rarities, type, writer);
            } catch (Exception e) {
                RarityClient.LOGGER.error("Failed to save default rarities file!", e);
            }
        }

        // Pre-process hex colors
        PARSED_RARITIES.clear();
        for (Map.Entry<String, ConfigRarity> entry : rarities.entrySet()) {
            ConfigRarity config = entry.getValue();
            if (entry.getKey() == null || config == null || config.colors == null || config.colors.isEmpty()) {
                continue;
            }

            try {
                // Only the first three colors are used; any extra entries are ignored.
                int colorCount = Math.min(config.colors.size(), 3);
                int[] parsedColors = new int[colorCount];
                for (int i = 0; i < colorCount; i++) {
                    parsedColors[i] = parseHexColor(config.colors.get(i));
                }
                // Keys are normalized, so " epic " becomes "EPIC"; when two keys normalize to the
                // same name, the later one wins.
                PARSED_RARITIES.put(entry.getKey().trim().toUpperCase(Locale.ROOT),
                        new ParsedRarity(parsedColors, config.priority));
            } catch (RuntimeException exception) {
                // A single bad color drops the whole rarity, and rules naming it are then dropped
                // too.
                RarityClient.LOGGER.warn("Skipping invalid rarity '{}'.", entry.getKey(), exception);
            }
        }
    }

    private static void loadItems() {
        List<ConfigItemRule> loadedRules = new ArrayList<>();
        File[] itemFiles = ITEMS_DIR.listFiles(file -> file.getName().endsWith(".json"));

        // Defaults are written and used only when the folder holds no .json file at all.
        if (itemFiles == null || itemFiles.length == 0) {
            Map<String, List<ConfigItemRule>> defaultItems = ConfigDefaultItems.getDefaultItems();
            for (Map.Entry<String, List<ConfigItemRule>> entry : defaultItems.entrySet()) {
                String fileName = entry.getKey();
                List<ConfigItemRule> rules = entry.getValue();

                // Save to disk
                try (FileWriter writer = new FileWriter(new File(ITEMS_DIR, fileName))) {
                    GSON.toJson(rules, writer);
                } catch (Exception e) {
                    RarityClient.LOGGER.error("Failed to generate default file: {}", fileName, e);
                }

                if (rules != null)
                    loadedRules.addAll(rules);
            }
        } else {
            // Sorting by name gives a fixed load order, which decides the order of rules with
            // equal priority.
            Arrays.sort(itemFiles, Comparator.comparing(File::getName, String.CASE_INSENSITIVE_ORDER));
            for (File file : itemFiles) {
                try (FileReader reader = new FileReader(file)) {
                    JsonElement jsonElement = JsonParser.parseReader(reader);
                    // A file may hold an array of rules or a single rule object; any other JSON
                    // value is ignored.
                    if (jsonElement.isJsonArray()) {
                        Type listType = new TypeToken<List<ConfigItemRule>>() {
                        }.getType();
                        List<ConfigItemRule> rules = GSON.fromJson(jsonElement, listType);
                        if (rules != null)
                            loadedRules.addAll(rules);
                    } else if (jsonElement.isJsonObject()) {
                        ConfigItemRule rule = GSON.fromJson(jsonElement, ConfigItemRule.class);
                        if (rule != null)
                            loadedRules.add(rule);
                    }
                } catch (Exception e) {
                    RarityClient.LOGGER.error("File loading error: {}", file.getName(), e);
                }
            }
        }

        // Convert raw configuration rules into optimized runtime rules
        List<CompiledRule> compiledRules = new ArrayList<>(loadedRules.size());
        for (ConfigItemRule rule : loadedRules) {
            if (rule == null) {
                continue;
            }

            CompiledRule compiled = compileRule(rule);
            if (compiled != null) {
                compiledRules.add(compiled);
            }
        }

        // List.sort is stable, so rules with equal priority keep file order and then in-file
        // order, and the earlier rule wins a tie.
        compiledRules.sort((r1, r2) -> Integer.compare(r2.priority(), r1.priority()));
        activeRules = compiledRules.toArray(CompiledRule[]::new);
    }

    /**
     * Returns null when the rarity is unknown, and the caller then skips the rule.
     */
    private static CompiledRule compileRule(ConfigItemRule rule) {
        // A rule without a rarity is treated as COMMON, which must itself exist in rarities.json.
        String rarityName = rule.rarity == null ? "COMMON" : rule.rarity.trim().toUpperCase(Locale.ROOT);
        ParsedRarity rarityData = PARSED_RARITIES.get(rarityName);
        if (rarityData == null) {
            RarityClient.LOGGER.warn("Skipping rule with unknown rarity '{}'.", rarityName);
            return null;
        }

        // Zero or negative custom model data is stored as 0, which calculateColorsForStack treats
        // as "any". The colors array is shared with every rule of the same rarity.
        return new CompiledRule(
                normalizeRegistryPath(rule.material),
                emptyToNull(rule.name),
                Math.max(rule.customModelData, 0),
                compileEnchantments(rule.enchantments),
                rarityData.colors(),
                rarityData.priority()
        );
    }

    /**
     * Normalizes each required entry to the "path level" form built in calculateColorsForStack.
     * For example, " Minecraft:Sharpness 5" becomes "sharpness 5". Null and blank entries are
     * dropped.
     */
    private static String[] compileEnchantments(List<String> enchantments) {
        if (enchantments == null || enchantments.isEmpty()) {
            return NO_ENCHANTMENTS;
        }

        List<String> result = new ArrayList<>(enchantments.size());
        for (String enchantment : enchantments) {
            if (enchantment == null) {
                continue;
            }

            String normalized = enchantment.trim().toLowerCase(Locale.ROOT);
            if (normalized.isEmpty()) {
                continue;
            }

            int namespaceSeparator = normalized.indexOf(':');
            // The prefix is removed only if something follows the colon, so "minecraft:" is kept
            // whole.
            if (namespaceSeparator >= 0 && namespaceSeparator + 1 < normalized.length()) {
                normalized = normalized.substring(namespaceSeparator + 1);
            }

            result.add(normalized);
        }

        return result.isEmpty() ? NO_ENCHANTMENTS : result.toArray(String[]::new);
    }

    /**
     * Example: " Minecraft:Diamond_Sword " becomes "diamond_sword". Only the path is kept, so
     * rules match items from any namespace with that path.
     */
    private static String normalizeRegistryPath(String value) {
        String normalized = emptyToNull(value);
        if (normalized == null) {
            return null;
        }

        normalized = normalized.toLowerCase(Locale.ROOT);
        int namespaceSeparator = normalized.indexOf(':');
        if (namespaceSeparator >= 0 && namespaceSeparator + 1 < normalized.length()) {
            normalized = normalized.substring(namespaceSeparator + 1);
        }

        return normalized;
    }

    /**
     * Trims the value; a null or blank input gives null, which callers read as "no constraint".
     */
    private static String emptyToNull(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }

    /**
     * Parses a rarity color as {@code RRGGBB} or {@code AARRGGBB}.
     * A missing alpha channel defaults to fully opaque.
     */
    private static int parseHexColor(String value) {
        if (value == null)
            throw new IllegalArgumentException("Color cannot be null");

        String hex = value.trim();
        if (hex.startsWith("#"))
            hex = hex.substring(1);
        // A six-digit value gets an opaque alpha prefix, so "#FF8800" becomes "FFFF8800".
        if (hex.length() == 6)
            hex = "FF" + hex;

        if (hex.length() != 8) {
            throw new IllegalArgumentException("Expected RRGGBB or AARRGGBB, got: " + value);
        }

        // Parsed as a long because eight hex digits can exceed the int range. The cast keeps the
        // low 32 bits, so "80FF0000" gives a negative int with the same bits. Non-hex text throws
        // NumberFormatException, which loadRarities catches.
        return (int) Long.parseLong(hex, 16);
    }

    /**
     * Returns the shared colors array of the first matching rule, or null when nothing matches.
     * The array is held by the rule and the cache, so changing its elements would change the
     * colors of every stack of that rarity.
     */
    public static int[] getColors(ItemStack stack) {
        if (stack == null || stack.isEmpty() || activeRules.length == 0)
            return null;

        // Tiny fixed-size associative cache. It stores only stack identity + result and
        // avoids touching item/enchantment/name components for repeated identical stacks.
        int hash = System.identityHashCode(stack);
        // Folds the high bits into the low ones before masking. For example, 0x12345678 becomes
        // 0x1234444C, giving set 76 and base slot 304.
        hash ^= hash >>> 16;
        int set = hash & CACHE_SET_MASK;
        int base = set * CACHE_WAYS;
        int emptySlot = -1;

        for (int way = 0; way < CACHE_WAYS; way++) {
            int cacheIndex = base + way;
            ItemStack cachedStack = CACHE_KEYS[cacheIndex];

            // Keys are compared by reference, so an equal but distinct stack object misses. A
            // stack that changes while keeping its identity keeps its old result until
            // refreshColors or a reload.
            if (cachedStack == stack) {
                int[] cached = CACHE_VALUES[cacheIndex];
                return cached == EMPTY_COLOR ? null : cached;
            }

            // Remembers the first free way, so the set fills from way 0 upward before anything is
            // evicted.
            if (cachedStack == null && emptySlot < 0) {
                emptySlot = cacheIndex;
            }
        }

        int[] calculated = calculateColorsForStack(stack);
        int targetSlot;
        if (emptySlot >= 0) {
            targetSlot = emptySlot;
        } else {
            // When the set is full, ways are overwritten round-robin: with pointer 3, way 3 is
            // replaced and the pointer wraps to 0.
            int nextWay = CACHE_NEXT_WAY[set] & (CACHE_WAYS - 1);
            targetSlot = base + nextWay;
            CACHE_NEXT_WAY[set] = (byte) ((nextWay + 1) & (CACHE_WAYS - 1));
        }

        CACHE_KEYS[targetSlot] = stack;
        CACHE_VALUES[targetSlot] = calculated != null ? calculated : EMPTY_COLOR;
        return calculated;
    }

    /**
     * Recomputes without reading the cache and overwrites any entry for this stack, for a stack
     * whose data may have changed while its identity stayed the same.
     */
    public static int[] refreshColors(ItemStack stack) {
        if (stack == null || stack.isEmpty() || activeRules.length == 0)
            return null;

        int[] calculated = calculateColorsForStack(stack);
        storeCacheValue(stack, calculated);
        return calculated;
    }

    /**
     * Same slot choice as getColors, except that an existing entry for this stack is updated in
     * place instead of being looked up.
     */
    private static void storeCacheValue(ItemStack stack, int[] value) {
        int hash = System.identityHashCode(stack);
        hash ^= hash >>> 16;
        int set = hash & CACHE_SET_MASK;
        int base = set * CACHE_WAYS;
        int emptySlot = -1;

        for (int way = 0; way < CACHE_WAYS; way++) {
            int cacheIndex = base + way;
            ItemStack cachedStack = CACHE_KEYS[cacheIndex];
            if (cachedStack == stack) {
                CACHE_VALUES[cacheIndex] = value != null ? value : EMPTY_COLOR;
                return;
            }

            if (cachedStack == null && emptySlot < 0) {
                emptySlot = cacheIndex;
            }
        }

        int targetSlot;
        if (emptySlot >= 0) {
            targetSlot = emptySlot;
        } else {
            int nextWay = CACHE_NEXT_WAY[set] & (CACHE_WAYS - 1);
            targetSlot = base + nextWay;
            CACHE_NEXT_WAY[set] = (byte) ((nextWay + 1) & (CACHE_WAYS - 1));
        }

        CACHE_KEYS[targetSlot] = stack;
        CACHE_VALUES[targetSlot] = value != null ? value : EMPTY_COLOR;
    }

    private static int[] calculateColorsForStack(ItemStack stack) {
        CompiledRule[] candidates = getCandidateRules(stack.getItem());
        if (candidates.length == 0)
            return null;

        // Fetch data lazily to keep stacks without custom data cheap.
        int parsedCustomModelData = Integer.MIN_VALUE;
        // The MIN_VALUE above means custom model data has not been read yet, and null means the
        // name or enchantment set has not been built yet; each is computed at most once per call
        // and only when a rule needs it.
        String strippedName = null;
        Set<String> parsedEnchantments = null;

        // Rules are arranged by descending priority. The first ordered match is the
        // match with the highest priority.
        for (CompiledRule rule : candidates) {
            // Only positive values constrain a rule; 0 matches any stack.
            if (rule.customModelData > 0) {
                if (parsedCustomModelData == Integer.MIN_VALUE) {
                    CustomModelData component = stack.get(DataComponents.CUSTOM_MODEL_DATA);
                    // The first float is truncated, so [3.7] gives 3. A missing or empty component
                    // gives -1, which never equals a positive rule value.
                    parsedCustomModelData = component != null && !component.floats().isEmpty()
                            ? component.floats().getFirst().intValue()
                            : -1;
                }

                if (parsedCustomModelData != rule.customModelData) {
                    continue;
                }
            }

            if (rule.nameFragment != null) {
                if (strippedName == null) {
                    // Formatting codes are removed so a name fragment matches the visible text
                    // regardless of color codes.
                    strippedName = stripFormattingCodes(stack.getHoverName().getString());
                }

                // Plain substring test, so it is case-sensitive.
                if (!strippedName.contains(rule.nameFragment)) {
                    continue;
                }
            }

            if (rule.enchantments.length != 0) {
                if (parsedEnchantments == null) {
                    // Entries look like "sharpness 5": the enchantment path and its level joined
                    // by one space, matching the form built by compileEnchantments.
                    Set<String> enchantmentSet = new HashSet<>(Math.max(4, stack.getEnchantments().size() * 2));

                    for (Holder<Enchantment> enchantment : stack.getEnchantments().keySet()) {
                        int level = stack.getEnchantments().getLevel(enchantment);
                        // Holders without a registry key are skipped and can never satisfy a rule.
                        enchantment.unwrapKey().ifPresent(key ->
                                enchantmentSet.add(key.identifier().getPath().toLowerCase(Locale.ROOT) + " " + level));
                    }

                    parsedEnchantments = enchantmentSet;
                }

                boolean hasEveryEnchantment = true;
                // Every listed enchantment and level is required; extra enchantments on the stack
                // do not matter.
                for (String required : rule.enchantments) {
                    if (!parsedEnchantments.contains(required)) {
                        hasEveryEnchantment = false;
                        break;
                    }
                }

                if (!hasEveryEnchantment) {
                    continue;
                }
            }

            // Candidates are in descending priority, so the first rule passing all checks is
            // returned.
            return rule.colors;
        }

        return null;
    }

    /**
     * Builds the item's candidate list once per reload. The list keeps the priority order of
     * activeRules, so the first match found is still the highest-priority one.
     */
    private static CompiledRule[] getCandidateRules(Item item) {
        CompiledRule[] cached = CANDIDATE_RULES.get(item);
        if (cached != null) {
            return cached;
        }

        String itemPath = BuiltInRegistries.ITEM.getKey(item).getPath().toLowerCase(Locale.ROOT);
        // Read once, so the counting pass, the filling pass and the check before caching all use
        // the same array even if a reload swaps it meanwhile.
        CompiledRule[] rules = activeRules;
        int candidateCount = 0;
        for (CompiledRule rule : rules) {
            if (rule.materialPath == null || rule.materialPath.equals(itemPath)) {
                candidateCount++;
            }
        }

        CompiledRule[] candidates;
        if (candidateCount == 0) {
            candidates = NO_RULES;
        } else if (candidateCount == rules.length) {
            candidates = rules;
        } else {
            candidates = new CompiledRule[candidateCount];
            int index = 0;
            for (CompiledRule rule : rules) {
                if (rule.materialPath == null || rule.materialPath.equals(itemPath)) {
                    candidates[index++] = rule;
                }
            }
        }

        // A reload swaps the rules before it clears this cache: keep only candidates of the active rules.
        synchronized (CANDIDATE_RULES) {
            if (rules == activeRules)
                CANDIDATE_RULES.put(item, candidates);
        }
        return candidates;
    }

    /**
     * Example: "§6Gold §lSword" becomes "Gold Sword". A § at the end, or one followed by a
     * character that is not a code, is kept.
     */
    private static String stripFormattingCodes(String value) {
        int firstMarker = value.indexOf('\u00a7');
        if (firstMarker < 0) {
            return value;
        }

        StringBuilder builder = new StringBuilder(value.length());
        builder.append(value, 0, firstMarker);

        for (int index = firstMarker; index < value.length(); index++) {
            char current = value.charAt(index);
            if (current == '\u00a7' && index + 1 < value.length() && isFormattingCode(value.charAt(index + 1))) {
                index++;
            } else {
                builder.append(current);
            }
        }

        return builder.toString();
    }

    /**
     * Accepts Minecraft's color codes 0-9 and a-f, the style codes k-o and the reset code r, in
     * either case.
     */
    private static boolean isFormattingCode(char value) {
        char normalized = Character.toLowerCase(value);
        return (normalized >= '0' && normalized <= '9')
                || (normalized >= 'a' && normalized <= 'f')
                || (normalized >= 'k' && normalized <= 'o')
                || normalized == 'r';
    }

    /**
     * A null materialPath or nameFragment, a customModelData of 0, or an empty enchantments array
     * each mean that field places no constraint on the stack.
     */
    private record CompiledRule(String materialPath,
                                String nameFragment,
                                int customModelData,
                                String[] enchantments,
                                int[] colors,
                                int priority) {
    }
}
