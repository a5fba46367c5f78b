/*
 * Runs at the start of the container screen's slot drawing and, for each occupied slot, paints a
 * colour gradient from ManagerItemColor behind the item at the slot's position using
 * RenderGradientDrawing. Slots whose colours come back null get no background.
 */
package lordalin.rarity.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lordalin.rarity.manager.ManagerItemColor;
import lordalin.rarity.render.RenderGradientDrawing;

@Mixin(AbstractContainerScreen.class)
public abstract class MixinHandledScreen {
    /**
     * Injected at HEAD, so the gradient is drawn before the rest of extractSlot runs and sits
     * beneath what the slot draws afterwards.
     */
    @Inject(
            method = "extractSlot(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/inventory/Slot;II)V",
            at = @At("HEAD")
    )
    private void lordalin$renderSlotBackground(GuiGraphicsExtractor context, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        if (!slot.hasItem()) {
            return;
        }

        ItemStack stack = slot.getItem();
        int[] colors = ManagerItemColor.getColors(stack);

        if (colors != null) {
            RenderGradientDrawing.fillVerticalGradient(context, slot.x, slot.y, colors);
        }
    }
}
