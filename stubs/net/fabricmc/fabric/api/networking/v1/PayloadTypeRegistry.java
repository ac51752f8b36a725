// Stand-in de Fabric API : le registre des payloads et de leurs codecs.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry<B> {

    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>();

    private final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs =
        new ConcurrentHashMap<>();

    /** Payloads serveur → client en jeu. */
    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        // Registering the same id twice overwrites here, while Fabric API throws.
        codecs.put(id, codec);
    }

    /** Codec enregistré pour {@code id}, ou null. */
    class_9139<? super B, ? extends class_8710> codec(class_8710.class_9154<?> id) {
        return codecs.get(id);
    }
}
