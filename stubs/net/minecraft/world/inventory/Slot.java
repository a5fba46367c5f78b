// Stand-in for Minecraft's Slot: a stack at a position of a container screen.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public class Slot {
    public final int x;
    public final int y;
    private final ItemStack stack;

    public Slot(ItemStack stack, int x, int y) {
        this.stack = stack;
        this.x = x;
        this.y = y;
    }

    public boolean hasItem() {
        return !stack.isEmpty();
    }

    public ItemStack getItem() {
        return stack;
    }
}
