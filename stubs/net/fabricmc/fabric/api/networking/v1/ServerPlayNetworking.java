// Stand-in de Fabric API : envoi d'un payload à un joueur. Le payload passe vraiment par son
// codec (encodé puis décodé) avant d'arriver sur la connexion du joueur.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ServerPlayNetworking {

    private ServerPlayNetworking() {}

    @SuppressWarnings("unchecked")
    public static void send(class_3222 player, class_8710 payload) {
        class_9139<class_9129, class_8710> codec =
            (class_9139<class_9129, class_8710>) PayloadTypeRegistry.playS2C().codec(payload.method_56479());
        if (codec == null) throw new IllegalArgumentException("payload non enregistré : " + payload.method_56479().id());
        if (player.connection == null) throw new IllegalStateException("joueur sans connexion");
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        player.connection.received.add(codec.decode(buf));
    }
}
