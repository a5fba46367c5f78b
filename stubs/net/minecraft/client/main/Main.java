// Stand-in for Minecraft's start class: plays the game's and Fabric's part for the mod, and no more.
// It starts the mod from fabric.mod.json, reads chat lines from standard input (a line starting with /
// shows its completions, then runs as Enter would), then draws one frame of the hotbar and a container
// row to <game directory>/screenshots/vs-rarity.png. It weaves the mixins by calling their handlers at
// their injection points on an instance of each mixin class.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.classfile.ClassFile;
import java.lang.constant.ClassDesc;
import java.lang.constant.ConstantDescs;
import java.lang.constant.MethodTypeDesc;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import lordalin.rarity.mixin.MixinHandledScreen;
import lordalin.rarity.mixin.MixinInGameHud;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.enchantment.Enchantment;

public final class Main {
    private static final Map<String, Item> ITEMS = new HashMap<>();
    private static final Hud HUD = new Hud();
    private static final Object HUD_MIXIN = weave(MixinInGameHud.class);
    private static final AbstractContainerScreen SCREEN = new AbstractContainerScreen() {};
    private static final Object SCREEN_MIXIN = weave(MixinHandledScreen.class);

    private Main() {}

    public static void main(String[] args) throws Exception {
        FabricClientCommandSource source = message -> System.out.println("[CHAT] " + message.getString());
        CommandDispatcher<FabricClientCommandSource> dispatcher = start();

        BufferedReader chat = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = chat.readLine()) != null; ) {
            chat(dispatcher, source, line);
        }

        LocalPlayer player = new LocalPlayer();
        Inventory inventory = player.getInventory();
        inventory.setItem(0, stack("diamond_sword", "sharpness 5", "unbreaking 3"));
        inventory.setItem(1, stack("diamond_sword", "sharpness 4", "unbreaking 3"));
        inventory.setItem(2, stack("diamond_sword", "sharpness 1", "unbreaking 3"));
        inventory.setItem(3, stack("diamond_sword"));
        inventory.setItem(4, stack("diamond_chestplate", "protection 4", "unbreaking 3"));
        inventory.setItem(5, stack("stick"));
        inventory.getItem(5).set(DataComponents.CUSTOM_NAME, Component.literal("§6Excalibur"));
        inventory.setItem(6, stack("paper"));
        inventory.getItem(6).set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(1001f)));
        inventory.setItem(8, stack("netherite_sword"));
        inventory.setItem(Inventory.SLOT_OFFHAND, stack("diamond_sword", "sharpness 2", "unbreaking 3"));
        Minecraft.getInstance().player = player;

        Path screenshot = FabricLoader.getInstance().getConfigDir().resolveSibling("screenshots").resolve("vs-rarity.png");
        frame().writePng(screenshot);
        System.out.println("Saved screenshot as " + screenshot);
    }

    /** Starts each client entrypoint of fabric.mod.json and fires the command registration on a new dispatcher. */
    public static CommandDispatcher<FabricClientCommandSource> start() throws InterruptedException {
        for (ClientModInitializer mod : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            mod.onInitializeClient();
        }
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {});
        Minecraft.getInstance().runTasks();
        return dispatcher;
    }

    /** One chat line: a command's completions as typed, then its run as Enter would, and the work it hands on. */
    public static void chat(CommandDispatcher<FabricClientCommandSource> dispatcher, FabricClientCommandSource source, String line) throws InterruptedException {
        if (!line.startsWith("/")) {
            return;
        }
        List<String> completions = dispatcher.getCompletionSuggestions(line.substring(1), source);
        if (!completions.isEmpty()) {
            System.out.println("[TAB] " + String.join(" ", completions));
        }
        try {
            dispatcher.execute(line.substring(1).trim(), source);
        } catch (CommandSyntaxException e) {
            System.out.println("[CHAT] §c" + e.getMessage());
        }
        Minecraft.getInstance().runTasks();
    }

    /** A stack of the item with that path, with enchantments such as "sharpness 5". */
    public static ItemStack stack(String item, String... enchantments) {
        ItemStack stack = new ItemStack(ITEMS.computeIfAbsent(item, Item::new));
        for (String enchantment : enchantments) {
            String[] idAndLevel = enchantment.split(" ");
            ResourceKey<Enchantment> key = new ResourceKey<>(Identifier.fromNamespaceAndPath("minecraft", idAndLevel[0]));
            stack.getEnchantments().set(() -> Optional.of(key), Integer.parseInt(idAndLevel[1]));
        }
        return stack;
    }

    /** One 320 x 240 frame: the player's hotbar, then a container row of its hotbar and offhand stacks at y = 20. */
    public static GuiGraphicsExtractor frame() throws ReflectiveOperationException {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(320, 240);
        DeltaTracker deltaTracker = new DeltaTracker() {};
        inject(HUD_MIXIN, graphics, deltaTracker);
        HUD.extractItemHotbar(graphics, deltaTracker);

        Player player = Minecraft.getInstance().player;
        for (int i = 0; i < 10; i++) {
            Slot slot = new Slot(i < 9 ? player.getInventory().getItem(i) : player.getOffhandItem(), 8 + 18 * i, 20);
            inject(SCREEN_MIXIN, graphics, slot, 0, 0);
            SCREEN.extractSlot(graphics, slot, 0, 0);
        }
        return graphics;
    }

    /** An instance of the (abstract) mixin class, through a hidden subclass that runs its constructor. */
    private static Object weave(Class<?> mixin) {
        ClassDesc superclass = ClassDesc.of(mixin.getName());
        MethodTypeDesc constructor = MethodTypeDesc.of(ConstantDescs.CD_void);
        byte[] woven = ClassFile.of().build(ClassDesc.of(mixin.getName() + "$Woven"), type -> type.withSuperclass(superclass)
                .withMethodBody(ConstantDescs.INIT_NAME, constructor, ClassFile.ACC_PUBLIC, code -> code
                        .aload(0).invokespecial(superclass, ConstantDescs.INIT_NAME, constructor).return_()));
        try {
            return MethodHandles.privateLookupIn(mixin, MethodHandles.lookup()).defineHiddenClass(woven, true)
                    .lookupClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the woven mixin's @Inject handlers with the target method's arguments. */
    private static void inject(Object mixin, Object... arguments) throws ReflectiveOperationException {
        for (Method handler : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (handler.isAnnotationPresent(Inject.class)) {
                Object[] withInfo = Arrays.copyOf(arguments, arguments.length + 1);
                withInfo[arguments.length] = new CallbackInfo(handler.getName(), false);
                handler.setAccessible(true);
                handler.invoke(mixin, withInfo);
            }
        }
    }
}
