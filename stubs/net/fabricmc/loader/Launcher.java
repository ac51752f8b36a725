// Lanceur stand-in : joue le rôle de Fabric Loader et du jeu, et rien de plus. Il lit
// fabric.mod.json, appelle les entrypoints "main" et "client" qui y sont nommés, démarre un
// serveur stand-in, y fait entrer un joueur, ouvre un écran, puis fait tourner 20 ticks par
// seconde en remettant au client ce que la connexion du joueur a reçu.
// Arguments : [uuid du joueur] [secondes, 20 par défaut].
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import fr.telsavel.menu.client.WebGate;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class Launcher {

    public static void main(String[] args) throws Exception {
        JsonObject entrypoints;
        // Only the first fabric.mod.json on the classpath is read here, while Fabric Loader
        // gathers the entrypoints of every loaded mod.
        try (Reader r = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"),
                StandardCharsets.UTF_8)) {
            entrypoints = JsonParser.parseReader(r).getAsJsonObject().getAsJsonObject("entrypoints");
        }
        // A missing "main" or "client" array throws here, whereas Fabric Loader treats an absent
        // entrypoint list as empty.
        for (JsonElement e : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) instance(e)).onInitialize();
        }
        for (JsonElement e : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) instance(e)).onInitializeClient();
        }

        UUID uuid = args.length > 0 ? UUID.fromString(args[0]) : UUID.randomUUID();
        int seconds = args.length > 1 ? Integer.parseInt(args[1]) : 20;
        System.out.println("[launcher] joueur " + uuid + " pendant " + seconds + " s");

        MinecraftServer server = new MinecraftServer();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        class_3222 player = new class_3222(uuid);
        server.method_3760().method_14571().add(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, server);

        class_310 client = class_310.method_1551();
        class_437 screen = new class_437();
        client.field_1755 = screen;
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, screen, 854, 480);

        class_332 context = new class_332();
        int chatShown = 0;
        for (int tick = 1; tick <= seconds * 20; tick++) {
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            List<class_8710> arrived = List.copyOf(player.connection.received);
            player.connection.received.removeAll(arrived);
            arrived.forEach(ClientPlayNetworking::receive);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, 0, 0, 0f);
            while (chatShown < player.chat.size()) System.out.println("[chat] " + player.chat.get(chatShown++));
            if (tick % 20 == 0) System.out.println("[hud " + tick / 20 + "s] " + WebGate.lastNotifyJson);
            Thread.sleep(50);
        }
    }

    private static Object instance(JsonElement className) throws Exception {
        // Only a plain class name with a public no-argument constructor works here; Fabric Loader
        // also accepts object entries with an adapter and value, and references to static fields
        // or methods.
        return Class.forName(className.getAsString()).getDeclaredConstructor().newInstance();
    }
}
