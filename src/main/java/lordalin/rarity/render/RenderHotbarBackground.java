/*
 * Draws colour backgrounds behind the nine hotbar slots and the offhand slot by baking them into
 * one 192 by 16 dynamic texture that is blitted each frame. render first calls refreshIfNeeded,
 * which checks each slot's stack and colours against per-slot caches and rebuilds the texture only
 * when some slot changed. Hotbar slots occupy x = slot*20 in the texture, and the offhand sits at
 * u = 176 with cache index 9. The texture is created and registered on the first rebuild.
 */
package lordalin.rarity.render;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import lordalin.rarity.RarityClient;
import lordalin.rarity.manager.ManagerItemColor;

public final class RenderHotbarBackground {
    private static final int SLOT_SIZE = 16;
    private static final int MAX_STEP = SLOT_SIZE - 1;
    private static final int HOTBAR_SLOTS = 9;
    private static final int HOTBAR_WIDTH = 176;
    private static final int OFFHAND_U = HOTBAR_WIDTH;
    private static final int TEXTURE_WIDTH = HOTBAR_WIDTH + SLOT_SIZE;
    private static final int TEXTURE_HEIGHT = SLOT_SIZE;
    /**
     * Nine hotbar entries plus one offhand entry at index HOTBAR_SLOTS.
     */
    private static final int CACHE_SLOT_COUNT = HOTBAR_SLOTS + 1;
    private static final Identifier TEXTURE_ID = Identifier.fromNamespaceAndPath(RarityClient.MOD_ID, "dynamic/hotbar_background_cache");

    private final Minecraft minecraft;
    private final ItemStack[] cachedStacks = new ItemStack[CACHE_SLOT_COUNT];
    private final int[][] cachedColors = new int[CACHE_SLOT_COUNT][];

    private DynamicTexture texture;
    private NativeImage image;
    /**
     * Starts at Integer.MIN_VALUE so the first refresh normally sees a changed version and forces
     * every slot to recompute.
     */
    private int lastConfigVersion = Integer.MIN_VALUE;
    private long lastPeriodicRefresh = Long.MIN_VALUE;
    private boolean hasHotbarBackground;
    private boolean hasOffhandBackground;

    public RenderHotbarBackground(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void render(GuiGraphicsExtractor context, Player player) {
        refreshIfNeeded(player);

        // texture stays null until a rebuild first happens, so nothing is drawn before that.
        if (texture == null || (!hasHotbarBackground && !hasOffhandBackground)) {
            return;
        }

        context.nextStratum();

        int hotbarLeft = context.guiWidth() / 2 - HOTBAR_WIDTH / 2;
        // Offhand x positions to the right and left of the screen centre; the side is picked below
        // from the player's main arm.
        int rightOffhandX = context.guiWidth() / 2 + 91 + 10;
        int leftOffhandX = context.guiWidth() / 2 - 117;
        // Top of the slot row: 16 pixels tall and 3 pixels above the screen bottom.
        int y = context.guiHeight() - SLOT_SIZE - 3;

        if (hasHotbarBackground) {
            context.blit(RenderPipelines.GUI_TEXTURED, TEXTURE_ID, hotbarLeft, y, 0, 0, HOTBAR_WIDTH, SLOT_SIZE, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }

        if (hasOffhandBackground) {
            HumanoidArm off = player.getMainArm().getOpposite();
            int offhandDrawX = off == HumanoidArm.LEFT ? leftOffhandX : rightOffhandX;
            // Samples only the 16-pixel offhand column at u = 176 of the shared texture.
            context.blit(RenderPipelines.GUI_TEXTURED, TEXTURE_ID, offhandDrawX, y, OFFHAND_U, 0, SLOT_SIZE, SLOT_SIZE, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }

        context.nextStratum();
    }

    private void refreshIfNeeded(Player player) {
        int configVersion = ManagerItemColor.getConfigVersion();
        boolean forceRefresh = configVersion != lastConfigVersion;
        lastConfigVersion = configVersion;

        // Whole seconds of System.nanoTime. When this ticks over, every non-empty slot is
        // recomputed through refreshColors even if its stack instance is unchanged, so changes to
        // the same stack object show up within about a second.
        long periodicRefresh = System.nanoTime() / 1_000_000_000L;
        boolean refreshMutableStacks = periodicRefresh != lastPeriodicRefresh;
        lastPeriodicRefresh = periodicRefresh;

        boolean changed = false;

        for (int i = 0; i < HOTBAR_SLOTS; i++) {
            // |= rather than || so every slot is still updated after an earlier one has reported a
            // change.
            changed |= updateSlot(i, player.getInventory().getItem(i), forceRefresh, refreshMutableStacks);
        }

        changed |= updateSlot(HOTBAR_SLOTS, player.getOffhandItem(), forceRefresh, refreshMutableStacks);

        if (changed) {
            rebuildTexture();
        }
    }

    /**
     * Returns true only when the slot's cached colour array is replaced, which tells
     * refreshIfNeeded to rebuild the texture.
     */
    private boolean updateSlot(int slot, ItemStack stack, boolean forceRefresh, boolean refreshMutableStacks) {
        // An empty slot reports a change only if it previously had colours, so clearing a slot
        // wipes its background once.
        if (stack == null || stack.isEmpty()) {
            cachedStacks[slot] = stack;

            if (cachedColors[slot] == null) {
                return false;
            }

            cachedColors[slot] = null;
            return true;
        }

        // Same stack instance and no refresh due: the cached colours are kept.
        if (!forceRefresh && !refreshMutableStacks && cachedStacks[slot] == stack) {
            return false;
        }

        cachedStacks[slot] = stack;

        // On a forced or periodic refresh the colours are recomputed; otherwise getColors is used.
        int[] colors = forceRefresh || refreshMutableStacks
                ? ManagerItemColor.refreshColors(stack)
                : ManagerItemColor.getColors(stack);

        // Compared by reference, so a newly returned array counts as a change even if its values
        // equal the old ones.
        if (cachedColors[slot] == colors) {
            return false;
        }

        cachedColors[slot] = colors;
        return true;
    }

    private void rebuildTexture() {
        ensureTexture();
        // Clears all pixels to 0 first so slots that lost their colours become transparent.
        image.fillRect(0, 0, TEXTURE_WIDTH, TEXTURE_HEIGHT, 0);

        boolean hotbar = false;

        for (int slot = 0; slot < HOTBAR_SLOTS; slot++) {
            int[] colors = cachedColors[slot];

            // Slot 8 starts at x = 160 and ends at 176, exactly HOTBAR_WIDTH, so hotbar gradients
            // never overlap the offhand column at 176.
            if (colors != null) {
                hotbar = true;
                // hotbar slots are spaced 20 px apart
                writeGradient(slot * 20, colors);
            }
        }

        int[] offhand = cachedColors[HOTBAR_SLOTS];
        boolean offhandBackground = offhand != null;

        if (offhandBackground) {
            writeGradient(OFFHAND_U, offhand);
        }

        hasHotbarBackground = hotbar;
        hasOffhandBackground = offhandBackground;
        // Pushes the rewritten pixels to the texture registered under TEXTURE_ID.
        texture.upload();
    }

    private void ensureTexture() {
        if (texture != null) {
            return;
        }

        // image is this texture's own pixel buffer, so writeGradient's writes feed the next
        // upload.
        texture = new DynamicTexture("VS-Rarity hotbar cache", TEXTURE_WIDTH, TEXTURE_HEIGHT, false);
        image = texture.getPixels();
        minecraft.getTextureManager().register(TEXTURE_ID, texture);
    }

    private void writeGradient(int startX, int[] colors) {
        for (int y = 0; y < SLOT_SIZE; y++) {
            int color;

            if (colors.length == 1) {
                color = colors[0];
            } else if (colors.length == 2) {
                // Two colours: row 0 is the first colour and row 15 the second, over 15 steps.
                color = interpolateArgb(colors[0], colors[1], y, MAX_STEP);
            } else {
                // With three or more colours, half is 7. Rows 0 to 7 blend first to second, so row
                // 7 is the second colour. Rows 8 to 15 blend second to third in steps 1 to 8 of 8,
                // so row 15 is the third colour. Colours past the third are ignored.
                int half = SLOT_SIZE / 2 - 1;

                if (y <= half) {
                    color = interpolateArgb(colors[0], colors[1], y, half);
                } else {
                    color = interpolateArgb(colors[1], colors[2], y - half, MAX_STEP - half);
                }
            }

            // setPixelABGR takes ABGR, so the ARGB result has its red and blue swapped first.
            int abgr = argbToAbgr(color);

            for (int x = 0; x < SLOT_SIZE; x++) {
                image.setPixelABGR(startX + x, y, abgr);
            }
        }
    }

    private static int interpolateArgb(int start, int end, int step, int maxStep) {
        // Guards the division by maxStep in interpolateChannel.
        if (maxStep <= 0) {
            return start;
        }

        int oppositeStep = maxStep - step;
        // Each shifted value is masked to 8 bits inside interpolateChannel, and >>> keeps alpha
        // from sign-extending.
        int alpha = interpolateChannel(start >>> 24, end >>> 24, step, oppositeStep, maxStep);
        int red = interpolateChannel(start >>> 16, end >>> 16, step, oppositeStep, maxStep);
        int green = interpolateChannel(start >>> 8, end >>> 8, step, oppositeStep, maxStep);
        int blue = interpolateChannel(start, end, step, oppositeStep, maxStep);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int interpolateChannel(int start, int end, int step, int oppositeStep, int maxStep) {
        start &= 0xFF;
        end &= 0xFF;
        // A weighted average rounded to nearest by adding maxStep/2. For example, 0 to 255 at step
        // 7 of 15 gives (0*8 + 255*7 + 7)/15 = 119.
        return (start * oppositeStep + end * step + maxStep / 2) / maxStep;
    }

    private static int argbToAbgr(int argb) {
        int alpha = argb & 0xFF000000;
        int red = (argb >>> 16) & 0xFF;
        int green = (argb >>> 8) & 0xFF;
        int blue = argb & 0xFF;
        // Swaps red and blue and keeps alpha and green: 0xFF112233 becomes 0xFF332211.
        return alpha | blue << 16 | green << 8 | red;
    }
}
