// Stand-in for Minecraft's AbstractContainerScreen: a screen of item slots; MixinHandledScreen's target. Draws nothing here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen {
    public void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
    }
}
