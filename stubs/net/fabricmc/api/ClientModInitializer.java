// Stand-in de Fabric Loader : l'entrypoint "client" d'un mod.
package net.fabricmc.api;

public interface ClientModInitializer {

    void onInitializeClient();
}
