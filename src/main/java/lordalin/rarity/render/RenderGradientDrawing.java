/*
 * Paints a 16 by 16 vertical gradient at a slot position. One colour fills flat and two blend top
 * to bottom. Three or more split the square into two 8-pixel halves, blending first to second and
 * then second to third, and an empty array draws nothing.
 */
package lordalin.rarity.render;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class RenderGradientDrawing {
    private static final int SIZE = 16;

    private RenderGradientDrawing() {
    }

    public static void fillVerticalGradient(GuiGraphicsExtractor context, int x, int y, int[] colors) {
        if (colors.length == 1) {
            context.fillGradient(x, y, x + SIZE, y + SIZE, colors[0], colors[0]);
        } else if (colors.length == 2) {
            context.fillGradient(x, y, x + SIZE, y + SIZE, colors[0], colors[1]);
        } else if (colors.length >= 3) {
            context.fillGradient(x, y, x + SIZE, y + 8, colors[0], colors[1]);
            context.fillGradient(x, y + 8, x + SIZE, y + SIZE, colors[1], colors[2]);
        }
    }
}
