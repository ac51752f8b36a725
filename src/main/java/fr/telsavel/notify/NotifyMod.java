package fr.telsavel.notify;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Telsavel Notify — bridge JSON → popup in-jeu, côté serveur.
 *
 * <p>Trois chemins pour pousser une notification :
 * <ol>
 *   <li><b>Joueur connecté</b> : {@link Notify#send(net.minecraft.class_3222, Notify.Kind, String, String)}
 *       → envoi immédiat via {@link fr.telsavel.notify.NotifyPayload}.</li>
 *   <li><b>Offline</b> : {@link Notify#send(java.util.UUID, Notify.Kind, String, String)} avec un
 *       UUID qui n'est pas en ligne → écrit dans
 *       {@code /home/cobblemon/shared/notify/pending.json}. La file est drainée
 *       au {@code ServerPlayConnectionEvents.JOIN} suivant, et périodiquement
 *       pour les joueurs en ligne.</li>
 *   <li><b>Broadcast</b> : {@link Notify#broadcast(Notify.Kind, String, String)} → tous les
 *       joueurs en ligne à l'instant T.</li>
 * </ol>
 */
public final class NotifyMod implements ModInitializer {

    public static final Logger LOG = LoggerFactory.getLogger("telsavel-notify");

    /** Compteur utilisé pour le throttle de drain hors-join (toutes les ~5 s). */
    private static int ticks = 0;

    @Override
    public void onInitialize() {
        // Crée le dossier de queue côté serveur (idempotent).
        NotifyQueue.ensureDir();

        // Enregistre le canal réseau en mode S→C.
        PayloadTypeRegistry.playS2C().register(NotifyPayload.ID, NotifyPayload.CODEC);

        // Capture la référence serveur dès qu'il démarre — on en a besoin
        // pour les broadcasts hors contexte d'évènement joueur.
        ServerLifecycleEvents.SERVER_STARTED.register(Notify::bind);

        // Drain la queue persistée à chaque login pour rattraper les notifs
        // laissées pendant que le joueur était offline.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            Notify.bind(server);
            server.execute(() -> NotifyQueue.drain(handler.field_14140));
        });

        // Tous les ~5 s on repasse sur la queue pour attraper des enfilages
        // faits pendant que le joueur était déjà en ligne.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            Notify.bind(server);
            ticks++;
            if (ticks % 100 == 50) NotifyQueue.drainOnline(server);
            // Vérifie le fichier de redémarrage planifié une fois par seconde.
            if (ticks % 20 == 0) RestartWatcher.tick(server);
        });

        LOG.info("telsavel-notify ready → {}", NotifyQueue.DIR);
    }
}
