/*
 * Builds the client-side /vs-rarity command tree with two branches. The reload branch reruns the
 * configuration load. The config <name> branch suggests configuration names and applies the chosen
 * one. Both branches hand the work to ManagerItemColor and return 1 at once. Chat feedback is sent
 * later, when the returned stage completes, and Minecraft.execute posts it onto the client main
 * thread.
 */
package lordalin.rarity.commands;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import lordalin.rarity.manager.ManagerItemColor;

public final class CommandReload {
    private CommandReload() {}
    /**
     * Registers the public `/vs-rarity` client command tree.
     */
    public static void register() {
        // The tree is added when the registration event fires, not when register() itself runs.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ignoredRegistry) -> dispatcher.register(ClientCommands.literal("vs-rarity")
                .then(ClientCommands.literal("reload")
                        .executes(context -> {
                            // thenRun only runs the message after loadConfig's stage completes
                            // normally. If that stage fails, no feedback appears.
                            ManagerItemColor.loadConfig().thenRun(() -> Minecraft.getInstance().execute(() -> context.getSource().sendFeedback(Component.literal("§8§l[§9Ra§ari§cty§8§l] §8§l» §aConfiguration reloaded!"))));
                            return 1;
                        })
                )
                .then(ClientCommands.literal("config")
                        .then(ClientCommands.argument("config", StringArgumentType.word())
                                .suggests((ignoredContext, builder) -> {
                                    // Upper-casing with Locale.ROOT avoids locale-specific case
                                    // rules. For example, typing "leg" suggests names starting
                                    // with "LEG", and an empty input suggests every available
                                    // name.
                                    String remaining = builder.getRemaining().toUpperCase(java.util.Locale.ROOT);
                                    for (String configName : ManagerItemColor.getAvailableConfigs()) {
                                        if (configName.startsWith(remaining)) {
                                            builder.suggest(configName);
                                        }
                                    }
                                    return builder.buildFuture();
                                })
                                .executes(context -> {
                                    // The argument is passed to applyConfig exactly as typed; only
                                    // the feedback text upper-cases it.
                                    String config = StringArgumentType.getString(context, "config");
                                    // The Boolean result chooses the message: true reports the
                                    // config as loaded, and false reports it as not found.
                                    ManagerItemColor.applyConfig(config).thenAccept(success -> Minecraft.getInstance().execute(() -> {
                                        if (success) {
                                            context.getSource().sendFeedback(Component.literal("§8§l[§9Ra§ari§cty§8§l] §8§l» §aSuccessfully loaded config: §2" + config.toUpperCase(java.util.Locale.ROOT)));
                                        } else {
                                            context.getSource().sendFeedback(Component.literal("§8§l[§9Ra§ari§cty§8§l] §8§l» §cNot found config §4" + config.toUpperCase(java.util.Locale.ROOT)));
                                        }
                                    }));
                                    return 1;
                                })
                        )
                )
        ));
    }
}
