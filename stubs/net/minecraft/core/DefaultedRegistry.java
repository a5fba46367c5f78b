// Stand-in for Minecraft's DefaultedRegistry: here only the key of an entry.
package net.minecraft.core;

import net.minecraft.resources.Identifier;

public interface DefaultedRegistry<T> {
    Identifier getKey(T value);
}
