// Stand-in for Fabric API's FabricClientCommandSource; the game hands in the implementation.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    /** Shows the message in chat. */
    void sendFeedback(Component message);
}
