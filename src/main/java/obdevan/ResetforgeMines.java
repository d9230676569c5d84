/*
 * Entry point that logs startup, calls MineManager.initialize, registers the selection wand
 * callback and the mine commands, and then runs MineManager.tick at the end of every server tick.
 */
package obdevan;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetforgeMines implements ModInitializer {
    public static final String MOD_ID = "resetforge-mines-734he4v5";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Initializing {}", MOD_ID);
        MineManager.initialize();
        MineSelectionTool.register();
        MineCommands.register();
        ServerTickEvents.END_SERVER_TICK.register(MineManager::tick);
    }
}
