package fr.telsavel.notify;

import com.google.gson.JsonObject;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * API publique des notifications in-jeu Telsavel.
 * <p>
 * Les erreurs (joueur offline, canal non enregistré, sérialisation ratée)
 * sont avalées silencieusement — la notification ratera plutôt que de
 * crasher le jeu.
 * </p>
 */
public final class Notify {

    /** Durée par défaut d'une notification (ms). */
    public static final long DEFAULT_MS = 10_000L;

    /**
     * Référence au serveur, capturée au démarrage, dès qu'un joueur rejoint
     * ou qu'un tick passe. Sert pour les broadcasts/recherches hors contexte
     * d'évènement.
     */
    private static volatile MinecraftServer server;

    /** Catégorie de la notification — pilote visuellement l'overlay côté client. */
    public enum Kind {
        SUCCESS, INFO, WARN, DANGER, STAFF, PURCHASE, TICKET, ADMIN, CONNECTION, ERROR, RESTART
    }

    private Notify() {}

    /** Capture la référence serveur (appelée depuis les events d'init). */
    static void bind(MinecraftServer s) { server = s; }

    static MinecraftServer server() { return server; }

    // ============================================================
    // Envoi à un joueur connecté
    // ============================================================

    public static void send(class_3222 player, Kind kind, String title, String body) {
        send(player, kind, title, body, null, DEFAULT_MS);
    }

    public static void send(class_3222 player, Kind kind, String title, String body,
                            String icon, long durationMs) {
        if (player == null) return;
        String json = toJson(kind, title, body, icon, durationMs, false, -1.0, null);
        try {
            ServerPlayNetworking.send(player, new NotifyPayload(json));
        } catch (Throwable t) {
            // Échec d'envoi sur le canal → fallback chat.
            fallbackChat(player, kind, title, body);
        }
    }

    public static void send(UUID playerUuid, Kind kind, String title, String body) {
        send(playerUuid, kind, title, body, null, DEFAULT_MS);
    }

    public static void send(UUID playerUuid, Kind kind, String title, String body,
                            String icon, long durationMs) {
        if (playerUuid == null) return;
        class_3222 online = findOnline(playerUuid);
        if (online != null) {
            send(online, kind, title, body, icon, durationMs);
            return;
        }
        // Joueur offline → on enfile pour la prochaine connexion.
        NotifyQueue.enqueue(playerUuid, kind, title, body, icon, durationMs);
    }

    // ============================================================
    // Sticky (affichage persistant + barre de progression)
    // ============================================================

    /**
     * Notification sticky avec barre de progression, retirée via {@link #clear}.
     */
    public static void sendSticky(class_3222 player, String id, Kind kind,
                                  String title, String body, double progress) {
        if (player == null) return;
        String json = toJson(kind, title, body, null, DEFAULT_MS, true, progress, id);
        try { ServerPlayNetworking.send(player, new NotifyPayload(json)); }
        catch (Throwable ignored) {}
    }

    /** Efface la stack d'id donné côté client. */
    public static void clear(class_3222 player, String id) {
        if (player == null || id == null) return;
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("clear", true);
        try { ServerPlayNetworking.send(player, new NotifyPayload(o.toString())); }
        catch (Throwable ignored) {}
    }

    // ============================================================
    // Broadcasts
    // ============================================================

    public static void broadcast(Kind kind, String title, String body) {
        MinecraftServer s = server;
        if (s == null) return;
        try {
            for (class_3222 p : s.method_3760().method_14571()) {
                send(p, kind, title, body);
            }
        } catch (Throwable ignored) {}
    }

    public static void broadcastSticky(String id, Kind kind, String title, String body, double progress) {
        MinecraftServer s = server;
        if (s == null) return;
        try {
            for (class_3222 p : s.method_3760().method_14571()) {
                sendSticky(p, id, kind, title, body, progress);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Envoie à tous les joueurs en ligne une notification portant l'{@code id}
     * donné, pour qu'elle remplace celle de même id côté client.
     */
    public static void broadcastReplace(String id, Kind kind, String title, String body) {
        MinecraftServer s = server;
        if (s == null || id == null || id.isEmpty()) return;
        try {
            String json = toJson(kind, title, body, null, DEFAULT_MS, false, -1.0, id);
            for (class_3222 p : s.method_3760().method_14571()) {
                try { ServerPlayNetworking.send(p, new NotifyPayload(json)); }
                catch (Throwable ignored) {}
            }
        } catch (Throwable ignored) {}
    }

    /** Efface la stack d'id donné chez tous les joueurs connectés. */
    public static void broadcastClear(String id) {
        MinecraftServer s = server;
        if (s == null) return;
        try {
            for (class_3222 p : s.method_3760().method_14571()) {
                clear(p, id);
            }
        } catch (Throwable ignored) {}
    }

    // ============================================================
    // Helpers String→Kind
    // ============================================================

    public static void sendRaw(class_3222 player, String kindName, String title, String body) {
        send(player, parseKind(kindName), title, body);
    }

    public static void sendRawUuid(UUID uuid, String kindName, String title, String body) {
        send(uuid, parseKind(kindName), title, body);
    }

    public static void broadcastRaw(String kindName, String title, String body) {
        broadcast(parseKind(kindName), title, body);
    }

    public static void broadcastStickyRaw(String id, String kindName, String title, String body, double progress) {
        broadcastSticky(id, parseKind(kindName), title, body, progress);
    }

    public static void broadcastReplaceRaw(String id, String kindName, String title, String body) {
        broadcastReplace(id, parseKind(kindName), title, body);
    }

    static Kind parseKind(String s) {
        if (s == null || s.isEmpty()) return Kind.INFO;
        try { return Kind.valueOf(s.toUpperCase()); }
        catch (Exception e) { return Kind.INFO; }
    }

    // ============================================================
    // Internes
    // ============================================================

    static String toJson(Kind kind, String title, String body, String icon, long durationMs,
                         boolean sticky, double progress, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("kind",  kind == null ? "INFO" : kind.name());
        o.addProperty("title", title == null ? "" : title);
        o.addProperty("body",  body == null ? "" : body);
        if (icon != null && !icon.isEmpty()) o.addProperty("icon", icon);
        o.addProperty("durationMs", durationMs <= 0 ? DEFAULT_MS : durationMs);
        // Pas d'horodatage pour les sticky.
        if (!sticky) o.addProperty("at", System.currentTimeMillis());
        // Sans id fourni, on en génère un à partir de l'horloge et d'un suffixe aléatoire.
        String fid = (id != null && !id.isEmpty()) ? id
                : Long.toString(System.currentTimeMillis()) + "-" + (int) (Math.random() * 9999);
        o.addProperty("id", fid);
        if (sticky) o.addProperty("sticky", true);
        if (progress >= 0.0) o.addProperty("progress", Math.max(0.0, Math.min(1.0, progress)));
        return o.toString();
    }

    private static class_3222 findOnline(UUID uuid) {
        MinecraftServer s = server;
        if (s == null) return null;
        try {
            for (class_3222 p : s.method_3760().method_14571()) {
                if (uuid.equals(p.method_5667())) return p;
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Fallback chat quand l'envoi sur le canal échoue — au moins le joueur
     * voit l'info.
     */
    private static void fallbackChat(class_3222 p, Kind kind, String title, String body) {
        try {
            String prefix = switch (kind) {
                case SUCCESS, PURCHASE -> "§a";
                case WARN, CONNECTION -> "§e";
                case DANGER, ERROR, RESTART -> "§c";
                case STAFF, ADMIN -> "§d";
                case TICKET -> "§b";
                default -> "§f";
            };
            String line = prefix + "[!] §f" + (title == null ? "" : title);
            if (body != null && !body.isEmpty()) line += " §7— " + body;
            p.method_7353(class_2561.method_43470(line), false);
        } catch (Throwable ignored) {}
    }
}
