// Stand-in for the Fabric loader's ClientModInitializer: the `client` entrypoint, never started on a
// dedicated server.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
