// Stand-in for Minecraft's CommandBuildContext: registry access for commands, unused by the mod.
package net.minecraft.commands;

public interface CommandBuildContext {
}
