/*
 * Client entry point that does no client-side setup.
 */
package obdevan;

import net.fabricmc.api.ClientModInitializer;

public class ResetforgeMinesClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
    }
}
