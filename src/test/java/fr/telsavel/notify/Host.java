/*
 * Starts the mod's server and client entrypoints once per JVM, then replays Fabric's events by
 * hand so tests can drive the mod. State shared across tests: SERVER and its player list, the
 * client's open screen and NotifyState's toasts. start() runs before each test to reset them. join
 * and tick fire the JOIN and end-of-tick events, and received hands each payload to the client
 * receiver. toasts reads the client's current list back.
 */
package fr.telsavel.notify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import fr.telsavel.notify.client.NotifyClient;
import fr.telsavel.notify.client.NotifyState;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/** Monte le mod comme Fabric (une seule fois : ses écouteurs sont statiques) sur un serveur stand-in. */
final class Host {

    static final MinecraftServer SERVER = new MinecraftServer();
    private static boolean started = false;

    private Host() {}

    /**
     * Events keep every registration, so a second initialisation would double every server
     * listener; the started flag limits initialisation and SERVER_STARTED to the first call.
     */
    static synchronized void start() {
        if (!started) {
            started = true;
            new NotifyMod().onInitialize();
            new NotifyClient().onInitializeClient();
            // This is the event that binds Notify.server() and creates NotifyQueue.DIR, as
            // ServerJobsTest's first test checks.
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(SERVER);
        }
        // Entre deux tests : plus de joueurs, plus d'écran, plus de toasts.
        SERVER.method_3760().method_14571().clear();
        class_310.method_1551().field_1755 = null;
        // toasts() parses one snapshot before the loop, so pushing clear messages while iterating
        // does not change the array being read; sticky toasts are cleared too.
        for (JsonElement t : toasts()) {
            NotifyState.push("{\"id\":\"" + t.getAsJsonObject().get("id").getAsString() + "\",\"clear\":true}");
        }
    }

    static class_3222 join(UUID uuid) {
        class_3222 player = new class_3222(uuid);
        // The player is added to the online list before JOIN fires, so JOIN listeners, which
        // deliver the offline queue, already see it online.
        SERVER.method_3760().method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, SERVER);
        return player;
    }

    static void tick(int n) {
        // Each iteration is one server tick; the tests treat 20 ticks as one second.
        for (int i = 0; i < n; i++) ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(SERVER);
    }

    /** JSON des payloads arrivés sur la connexion du joueur, remis aussi au client comme le fait le jeu. */
    static List<JsonObject> received(class_3222 player) {
        // The list is copied and then cleared, so each payload is returned once and later arrivals
        // wait for the next call. The cast accepts only NotifyPayload.
        List<class_8710> arrived = List.copyOf(player.connection.received);
        player.connection.received.clear();
        List<JsonObject> out = new ArrayList<>();
        for (class_8710 payload : arrived) {
            ClientPlayNetworking.receive(payload);
            out.add(JsonParser.parseString(((NotifyPayload) payload).json).getAsJsonObject());
        }
        return out;
    }

    static JsonArray toasts() {
        return JsonParser.parseString(NotifyState.snapshotJson()).getAsJsonObject().getAsJsonArray("toasts");
    }
}
