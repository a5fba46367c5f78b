// Stand-in for Minecraft's Identifier: a namespace and a path, such as minecraft:diamond_sword.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        // Any namespace or path is accepted here; Minecraft rejects invalid characters.
        return new Identifier(namespace, path);
    }

    public String getPath() {
        return path;
    }
}
