// Stand-in for Minecraft's DataComponents: the item stack components the mod reads.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.CustomModelData;

public final class DataComponents {
    public static final DataComponentType<CustomModelData> CUSTOM_MODEL_DATA = new DataComponentType<>() {};
    public static final DataComponentType<Component> CUSTOM_NAME = new DataComponentType<>() {};

    private DataComponents() {}
}
