// Stand-in for Minecraft's GuiGraphicsExtractor: draws into an ARGB image in memory, in call order.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private final BufferedImage image;

    public GuiGraphicsExtractor(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public int guiHeight() {
        return image.getHeight();
    }

    /** A vertical gradient: the top row colorFrom, the bottom row colorTo (ARGB). */
    public void fillGradient(int x1, int y1, int x2, int y2, int colorFrom, int colorTo) {
        for (int y = y1; y < y2; y++) {
            int color = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int from = colorFrom >>> shift & 0xFF;
                int to = colorTo >>> shift & 0xFF;
                color |= (y2 - y1 > 1 ? from + Math.round((to - from) * (y - y1) / (float) (y2 - y1 - 1)) : from) << shift;
            }
            for (int x = x1; x < x2; x++) {
                draw(x, y, color);
            }
        }
    }

    /** Copies a region of the texture registered under that identifier, fully transparent texels left out. */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        NativeImage pixels = ((DynamicTexture) Minecraft.getInstance().getTextureManager().getTexture(texture)).getPixels();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                draw(x + column, y + row, pixels.getPixel((int) u + column, (int) v + row));
            }
        }
    }

    /** Starts a new layer; the stand-in draws in call order anyway. */
    public void nextStratum() {
    }

    /** The ARGB colour at x, y. */
    public int getPixel(int x, int y) {
        return image.getRGB(x, y);
    }

    public void writePng(Path file) throws IOException {
        Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    private void draw(int x, int y, int argb) {
        if (argb >>> 24 != 0 && x >= 0 && y >= 0 && x < image.getWidth() && y < image.getHeight()) {
            image.setRGB(x, y, argb);
        }
    }
}
