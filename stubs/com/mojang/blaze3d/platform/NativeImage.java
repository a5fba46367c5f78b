// Stand-in for Blaze3D's NativeImage: pixels in memory, read back as ARGB.
package com.mojang.blaze3d.platform;

public class NativeImage {
    private final int width;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    /** Fills the rectangle with one ARGB colour. */
    public void fillRect(int x, int y, int width, int height, int color) {
        for (int row = y; row < y + height; row++) {
            // Past the right edge this spills into the next row; Minecraft's NativeImage throws.
            java.util.Arrays.fill(pixels, row * this.width + x, row * this.width + x + width, color);
        }
    }

    public void setPixelABGR(int x, int y, int abgr) {
        pixels[y * width + x] = abgr & 0xFF00FF00 | (abgr & 0xFF) << 16 | (abgr >>> 16) & 0xFF;
    }

    /** The ARGB colour at x, y. */
    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }
}
