/*
 * A mixin on the HUD's hotbar drawing that injects a handler after the second blitSprite call of
 * extractItemHotbar and passes that frame's graphics and the local player to a
 * RenderHotbarBackground. That renderer is built once per mixin instance with the client instance
 * and is reused for every frame. The handler never cancels the target method, so the hotbar items
 * are still drawn afterwards, over the background.
 */
package lordalin.rarity.mixin;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lordalin.rarity.render.RenderHotbarBackground;

@Mixin(Hud.class)
public abstract class MixinInGameHud {
    @Unique
    private final RenderHotbarBackground lordalin$hotbarBackground = new RenderHotbarBackground(Minecraft.getInstance());

    /**
     * Paints the hotbar and offhand backgrounds after the hotbar and selection sprites, before the items.
     */
    @Inject(
            method = "extractItemHotbar(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/client/DeltaTracker;)V",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;blitSprite(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/resources/Identifier;IIII)V",
                    ordinal = 1,
                    shift = At.Shift.AFTER
            )
    )
    private void lordalin$renderHotbarBackground(GuiGraphicsExtractor context, DeltaTracker deltaTracker, CallbackInfo ci) {
        Minecraft minecraft = Minecraft.getInstance();

        // While there is no local player, the hook draws nothing, so render is only ever given a
        // non-null player.
        if (minecraft.player != null) {
            lordalin$hotbarBackground.render(context, minecraft.player);
        }
    }
}
