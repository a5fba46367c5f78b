// Stand-in for Minecraft's Item: a kind of item, known by its registry id.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class Item {
    private final Identifier id;

    public Item(String path) {
        // Always uses the minecraft namespace, unlike Minecraft's Item, which is built from
        // properties.
        this.id = Identifier.fromNamespaceAndPath("minecraft", path);
    }

    public Identifier getId() {
        return id;
    }
}
