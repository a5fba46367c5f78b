// Stand-in for Minecraft's Hud: the in-game overlay; the hotbar mixin's target. Draws nothing here.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;

public class Hud {
    public void extractItemHotbar(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
    }
}
