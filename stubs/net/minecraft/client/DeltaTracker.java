// Stand-in for Minecraft's DeltaTracker: frame timing, unused by the mod.
package net.minecraft.client;

public interface DeltaTracker {
}
