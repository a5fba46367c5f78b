// Stand-in for Minecraft's Enchantment: known to the mod only through its Holder's key.
package net.minecraft.world.item.enchantment;

public final class Enchantment {
    private Enchantment() {}
}
