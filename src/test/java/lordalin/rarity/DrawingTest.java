/*
 * Renders whole frames through Main.frame with items in the player's inventory and reads back ARGB
 * pixels. The pixels are the background gradients drawn behind container slots, hotbar slots and
 * the offhand slot. Matching rules are checked through ManagerItemColor.getColors. Each test loads
 * DEFAULT and installs a fresh LocalPlayer, whose inventory and main arm the frame follows. The
 * last test checks that every @Inject handler in the mixin config names a method that exists on
 * its @Mixin target, by name and JVM descriptor.
 */
package lordalin.rarity;

import static lordalin.rarity.TestGame.chat;
import static lordalin.rarity.TestGame.write;
import static net.minecraft.client.main.Main.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.classfile.Annotation;
import java.lang.classfile.AnnotationValue;
import java.lang.classfile.Attributes;
import java.lang.classfile.ClassFile;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Inject;

import lordalin.rarity.manager.ManagerItemColor;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

class DrawingTest {
    /**
     * Top row of the hotbar backgrounds; each spans 16 rows, down to HOTBAR_Y + 15.
     */
    private static final int HOTBAR_Y = 240 - 19;
    /**
     * Top row of the container slot backgrounds; slot i starts at x = 8 + 18i, so slot 1 is at 26
     * and slot 2 at 44.
     */
    private static final int SLOT_Y = 20;
    private LocalPlayer player;

    @BeforeEach
    void defaults() throws Exception {
        chat("/vs-rarity config default");
        player = new LocalPlayer();
        // A fresh player per test resets every slot and the main arm that frames are drawn from.
        Minecraft.getInstance().player = player;
    }

    @Test
    void slotBackgroundsInContainerScreens() throws Exception {
        player.getInventory().setItem(0, stack("diamond_sword", "sharpness 5", "unbreaking 3"));
        player.getInventory().setItem(1, stack("stick"));

        GuiGraphicsExtractor frame = Main.frame();

        // The sharpness 5 sword gets a 16 by 16 gradient from the MYSTIC top colour at row 0 to
        // 0xFFFF0000 at row 15; x 8 + 16 is already outside it.
        assertEquals(0xFFFF6262, frame.getPixel(8, SLOT_Y));
        assertEquals(0xFFFF0000, frame.getPixel(8 + 15, SLOT_Y + 15));
        assertEquals(0, frame.getPixel(8 + 16, SLOT_Y + 15));
        // The stick in slot 1 gets no background under DEFAULT, and the empty slot 2 gets none
        // either; unpainted pixels read 0.
        assertEquals(0, frame.getPixel(26, SLOT_Y));
        assertEquals(0, frame.getPixel(44, SLOT_Y));
    }

    @Test
    void hotbarAndOffhandBackgroundsFollowTheArmAndTheConfig() throws Exception {
        player.getInventory().setItem(3, stack("diamond_sword"));
        player.getInventory().setItem(Inventory.SLOT_OFFHAND, stack("diamond_sword", "sharpness 2", "unbreaking 3"));

        GuiGraphicsExtractor rightHanded = Main.frame();
        // Hotbar slot i starts at 160 - 88 + 20i, so slot 3 is at x 132 with the COMMON gradient
        // and empty slot 2, at 112, stays blank.
        assertEquals(0xFFCCCCCC, rightHanded.getPixel(160 - 88 + 60, HOTBAR_Y));
        assertEquals(0xFF555555, rightHanded.getPixel(160 - 88 + 60 + 15, HOTBAR_Y + 15));
        assertEquals(0, rightHanded.getPixel(160 - 88 + 40, HOTBAR_Y));
        // With the right arm as main arm, the offhand background sits at 160 - 117 = 43 and x 261
        // stays blank; the colour equals the RARE top colour in matchingRules.
        assertEquals(0xFF7691FF, rightHanded.getPixel(160 - 117, HOTBAR_Y));
        assertEquals(0, rightHanded.getPixel(160 + 101, HOTBAR_Y));

        // Switching the main arm moves the offhand background to the right side, at 160 + 101.
        player.setMainArm(HumanoidArm.LEFT);
        GuiGraphicsExtractor leftHanded = Main.frame();
        assertEquals(0, leftHanded.getPixel(160 - 117, HOTBAR_Y));
        assertEquals(0xFF7691FF, leftHanded.getPixel(160 + 101, HOTBAR_Y));

        // A preset change shows in the next frame: slot 3 now has VANILLA's EPIC top colour.
        chat("/vs-rarity config vanilla");
        assertEquals(0xFFC081FF, Main.frame().getPixel(160 - 88 + 60, HOTBAR_Y));
    }

    @Test
    void matchingRules() throws Exception {
        // Rules match by custom name alone, by namespaced material plus model data, and by
        // material plus enchantments with levels, written with or without a namespace.
        write("items/special.json", """
                [{"Rarity": "RARE", "Name": "Excalibur"},
                 {"Rarity": "EPIC", "Material": "minecraft:paper", "CustomModelData": 1001},
                 {"Rarity": "LEGENDARY", "Material": "stick", "Enchantments": ["minecraft:sharpness 2", "knockback 1"]}]""");
        chat("/vs-rarity reload");

        // Formatting codes (§6, §l) are removed before the name is compared; 'Excal' shows that a
        // prefix does not match.
        int[] rare = ManagerItemColor.getColors(named(stack("stick"), "§6Excal§libur"));
        assertEquals(0xFF7691FF, rare[0]);
        assertNull(ManagerItemColor.getColors(named(stack("stick"), "Excal")));
        // The float 1001f matches the rule's 1001, and 'minecraft:paper' matches stack("paper");
        // another value, or no model data, gives null.
        assertEquals(0xFFC081FF, ManagerItemColor.getColors(withModelData(stack("paper"), 1001f))[0]);
        assertNull(ManagerItemColor.getColors(withModelData(stack("paper"), 1002f)));
        assertNull(ManagerItemColor.getColors(stack("paper")));
        // This stick matches both the name rule and the enchantment rule and gets LEGENDARY's
        // colour.
        assertEquals(0xFFFFA162, ManagerItemColor.getColors(named(stack("stick", "sharpness 2", "knockback 1"), "Excalibur"))[0]);
        // Every listed enchantment must be present, and a higher level than the one listed does
        // not count; the DEFAULT rules colour neither stick.
        assertNull(ManagerItemColor.getColors(stack("stick", "sharpness 2")));
        assertNull(ManagerItemColor.getColors(stack("stick", "sharpness 3", "knockback 1")));
        // the default rules: sharpness 5 matches MYSTIC and the plain COMMON rule; the higher priority wins
        assertEquals(0xFFFF6262, ManagerItemColor.getColors(stack("diamond_sword", "sharpness 5", "unbreaking 3"))[0]);
    }

    @Test
    void oneTwoAndThreeColours() throws Exception {
        // Equal priorities on different items, so each colour list is drawn alone; THREE lists
        // four colours.
        write("rarities.json", """
                {"ONE": {"Priority": 1, "Colors": ["#FF0000"]},
                 "TWO": {"Priority": 1, "Colors": ["#FF0000", "#0000FF"]},
                 "THREE": {"Priority": 1, "Colors": ["#FF0000", "#00FF00", "#0000FF", "#FFFFFF"]}}""");
        write("items/colours.json", """
                [{"Rarity": "ONE", "Material": "stick"}, {"Rarity": "TWO", "Material": "paper"}, {"Rarity": "THREE", "Material": "apple"}]""");
        chat("/vs-rarity reload");
        String[] items = {"stick", "paper", "apple"};
        for (int slot = 0; slot < items.length; slot++) {
            player.getInventory().setItem(slot, stack(items[slot]));
        }

        GuiGraphicsExtractor frame = Main.frame();

        // A single colour fills the whole background, two run from top to bottom, and with four
        // listed the bottom shows the third colour, blue, not the fourth.
        int[][] expected = {{0xFFFF0000, 0xFFFF0000}, {0xFFFF0000, 0xFF0000FF}, {0xFFFF0000, 0xFF0000FF}};
        for (int slot = 0; slot < 3; slot++) {
            // Each item is checked in its container slot and in the same-numbered hotbar slot.
            for (int[] topLeft : new int[][] {{8 + 18 * slot, SLOT_Y}, {160 - 88 + 20 * slot, HOTBAR_Y}}) {
                assertEquals(expected[slot][0], frame.getPixel(topLeft[0], topLeft[1]));
                assertEquals(expected[slot][1], frame.getPixel(topLeft[0], topLeft[1] + 15));
            }
        }
        // THREE's second colour, green, shows mid-background: at row 8 in the container slot and
        // at row 7 in the hotbar.
        assertEquals(0xFF00FF00, frame.getPixel(8 + 36, SLOT_Y + 8));
        assertEquals(0xFF00FF00, frame.getPixel(160 - 88 + 40, HOTBAR_Y + 7));
    }

    @Test
    void mixinConfigNamesRealTargets() throws Exception {
        JsonObject config;
        try (var reader = new InputStreamReader(getClass().getResourceAsStream("/vs-rarity.mixins.json"))) {
            config = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // The client list must hold exactly these two mixins, in this order.
        assertEquals(List.of("MixinHandledScreen", "MixinInGameHud"), config.getAsJsonArray("client").asList().stream().map(JsonElement::getAsString).toList());
        for (JsonElement name : config.getAsJsonArray("client")) {
            Class<?> mixin = Class.forName(config.get("package").getAsString() + "." + name.getAsString());
            // Name plus descriptor, e.g.
            // extractSlot(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/world/inventory/Slot;II)V,
            // the form the @Inject strings must equal.
            List<String> declared = Arrays.stream(mixinTarget(mixin).getDeclaredMethods())
                    .map(method -> method.getName() + MethodType.methodType(method.getReturnType(), method.getParameterTypes()).toMethodDescriptorString())
                    .toList();
            for (Method handler : mixin.getDeclaredMethods()) {
                if (handler.isAnnotationPresent(Inject.class)) {
                    // Each handler must name exactly one method, so a bare name without its
                    // descriptor fails.
                    assertEquals(1, handler.getAnnotation(Inject.class).method().length);
                    assertTrue(declared.contains(handler.getAnnotation(Inject.class).method()[0]), handler.toString());
                }
            }
        }
    }

    /** The class that @Mixin names; the annotation is kept in the class file only. */
    private static Class<?> mixinTarget(Class<?> mixin) throws Exception {
        // A relative resource name, so the class file is found in the mixin's own package.
        byte[] bytes = mixin.getResourceAsStream(mixin.getSimpleName() + ".class").readAllBytes();
        // Reads only the runtime-invisible annotations and picks @Mixin by descriptor; orElseThrow
        // fails the test when either is absent.
        Annotation annotation = ClassFile.of().parse(bytes).findAttribute(Attributes.runtimeInvisibleAnnotations()).orElseThrow()
                .annotations().stream().filter(candidate -> candidate.classSymbol().descriptorString().equals(Mixin.class.descriptorString()))
                .findFirst().orElseThrow();
        // Treats the first element as an array of classes and keeps its first class, so only the
        // first target is checked.
        AnnotationValue.OfClass value = (AnnotationValue.OfClass) ((AnnotationValue.OfArray) annotation.elements().getFirst().value()).values().getFirst();
        // Descriptor to loadable name: Lnet/minecraft/client/gui/Hud; gives
        // net.minecraft.client.gui plus Hud.
        return Class.forName(value.classSymbol().packageName() + "." + value.classSymbol().displayName());
    }

    /**
     * The literal keeps any § codes in the name, and the same stack is returned so calls can be
     * nested.
     */
    private static ItemStack named(ItemStack stack, String name) {
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    private static ItemStack withModelData(ItemStack stack, float value) {
        // The value becomes the only float in the model data list.
        stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(value)));
        return stack;
    }
}
