// Stand-in de Fabric API : évènement "serveur démarré".
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;

public final class ServerLifecycleEvents {

    private ServerLifecycleEvents() {}

    public static final Event<ServerStarted> SERVER_STARTED =
        new Event<>(listeners -> server -> listeners.forEach(l -> l.onServerStarted(server)));

    @FunctionalInterface
    public interface ServerStarted {
        void onServerStarted(MinecraftServer server);
    }
}
