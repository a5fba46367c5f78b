/*
 * Client entry point that, when Fabric starts the client, loads the item-color configuration and
 * then registers the /vs-rarity command, logging a message before and after.
 */
package lordalin.rarity;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import lordalin.rarity.commands.CommandReload;
import lordalin.rarity.manager.ManagerItemColor;

@Environment(EnvType.CLIENT)
public final class RarityClient implements ClientModInitializer {
    public static final String MOD_ID = "vs-rarity";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeClient() {
        LOGGER.info("Loading VS-Rarity configuration...");

        ManagerItemColor.loadConfig();

        CommandReload.register();

        LOGGER.info("VS-Rarity ready to go!");
    }
}
