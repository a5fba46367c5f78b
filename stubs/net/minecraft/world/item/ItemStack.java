// Stand-in for Minecraft's ItemStack: an item with its components and enchantments.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.enchantment.ItemEnchantments;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private final ItemEnchantments enchantments = new ItemEnchantments();

    public ItemStack(Item item) {
        this.item = item;
    }

    public boolean isEmpty() {
        // There is no count here, so only a null item is empty, whereas Minecraft also treats air
        // and a count of zero or less as empty.
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    /** Its custom name, else the item's name ("Diamond Sword" for diamond_sword). */
    public Component getHoverName() {
        Component customName = get(DataComponents.CUSTOM_NAME);
        if (customName != null) {
            return customName;
        }
        StringBuilder name = new StringBuilder();
        // Built from the id path, where Minecraft uses the item's translated name.
        for (String word : item.getId().getPath().split("_")) {
            name.append(name.isEmpty() ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(name.toString());
    }

    public ItemEnchantments getEnchantments() {
        return enchantments;
    }
}
