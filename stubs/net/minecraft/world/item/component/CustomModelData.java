// Stand-in for Minecraft's CustomModelData component.
package net.minecraft.world.item.component;

import java.util.List;

/**
 * Only floats here; Minecraft's record also holds flags, strings and colors.
 */
public record CustomModelData(List<Float> floats) {
}
