package fr.telsavel.notify;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * File persistée pour les notifications destinées à des joueurs offline.
 *
 * <p>Layout (un seul fichier JSON, un objet indexé par UUID du destinataire) :
 * <pre>
 * /home/cobblemon/shared/notify/pending.json
 * {
 *   "&lt;uuid&gt;": [
 *     {
 *       "kind": "PURCHASE",
 *       "title": "Vente reçue",
 *       "body": "Ta boutique a gagné 12 000₽ 🎉",
 *       "durationMs": 10000,
 *       "at": 1747308000000
 *     },
 *     ...
 *   ]
 * }
 * </pre>
 * Quand le joueur rejoint → on draine la liste pour LUI spécifiquement,
 * puis on enlève son entrée du fichier.
 */
public final class NotifyQueue {

    /** Chemin du dossier de la queue. */
    static final Path DIR = Path.of("/home/cobblemon/shared/notify");
    static final Path FILE = DIR.resolve("pending.json");

    private NotifyQueue() {}

    /** Crée le dossier si absent. Idempotent. */
    static void ensureDir() {
        try { Files.createDirectories(DIR); } catch (Exception ignored) {}
    }

    /**
     * Ajoute une notification en attente pour {@code targetUuid}. Si le
     * même joueur cumule plus de 20 entrées, on retire les plus anciennes.
     */
    static void enqueue(UUID targetUuid, Notify.Kind kind, String title, String body,
                        String icon, long durationMs) {
        ensureDir();
        update(root -> {
            String key = targetUuid.toString();
            JsonArray arr = root.has(key) && root.get(key).isJsonArray()
                ? root.getAsJsonArray(key) : new JsonArray();
            JsonObject n = new JsonObject();
            n.addProperty("kind", kind.name());
            n.addProperty("title", title == null ? "" : title);
            n.addProperty("body",  body  == null ? "" : body);
            if (icon != null && !icon.isEmpty()) n.addProperty("icon", icon);
            // A zero or negative duration is stored as the default, so entries written here never
            // carry a non-positive duration.
            n.addProperty("durationMs", durationMs <= 0 ? Notify.DEFAULT_MS : durationMs);
            n.addProperty("at", System.currentTimeMillis());
            arr.add(n);
            // Au-delà de 20, on garde les 20 plus récentes.
            while (arr.size() > 20) arr.remove(0);
            root.add(key, arr);
        });
    }

    /**
     * Draine TOUTES les notifications d'un joueur présent dans la queue,
     * en les affichant dans l'ordre puis en les retirant.
     */
    static void drain(class_3222 player) {
        if (player == null) return;
        String key = player.method_5667().toString();
        // This read takes no lock. Entries enqueued after it are not in arr, so they survive the
        // removal below.
        JsonObject root = read();
        if (!root.has(key) || !root.get(key).isJsonArray()) return;

        JsonArray arr = root.getAsJsonArray(key);
        if (arr.size() == 0) return;

        // On enlève les entrées lues de la queue AVANT d'envoyer, pour qu'un crash
        // entre les deux ne fasse pas rejouer indéfiniment ; celles enfilées
        // depuis la lecture restent pour le prochain drain.
        List<JsonObject> toSend = new ArrayList<>();
        for (JsonElement e : arr) {
            if (e.isJsonObject()) toSend.add(e.getAsJsonObject());
        }
        update(r -> {
            JsonArray cur = r.has(key) && r.get(key).isJsonArray() ? r.getAsJsonArray(key) : new JsonArray();
            // Removal matches by JSON equality, one element per read entry. When two identical
            // entries exist, the one added later stays.
            for (JsonElement e : arr) cur.remove(e);
            if (cur.size() == 0) r.remove(key);
        });

        for (JsonObject n : toSend) {
            try {
                Notify.Kind kind;
                // A missing or unknown kind falls back to INFO, so the entry is still shown.
                try { kind = Notify.Kind.valueOf(n.get("kind").getAsString()); }
                catch (Exception ex) { kind = Notify.Kind.INFO; }
                // Each entry is sent inside its own try, so one malformed entry does not stop the
                // rest. The entries are already removed, so a failed send is lost.
                Notify.send(player,
                    kind,
                    n.has("title") ? n.get("title").getAsString() : "",
                    n.has("body")  ? n.get("body").getAsString()  : "",
                    n.has("icon")  ? n.get("icon").getAsString()  : null,
                    n.has("durationMs") ? n.get("durationMs").getAsLong() : Notify.DEFAULT_MS);
            } catch (Throwable ignored) {}
        }
    }

    /** Draine pour TOUS les joueurs en ligne. */
    static void drainOnline(MinecraftServer server) {
        if (server == null) return;
        try {
            for (class_3222 p : server.method_3760().method_14571()) {
                drain(p);
            }
        } catch (Throwable ignored) {}
    }

    // ============================================================
    // Internals
    // ============================================================

    private static JsonObject read() {
        ensureDir();
        try {
            if (!Files.isRegularFile(FILE)) return new JsonObject();
            String raw = Files.readString(FILE, StandardCharsets.UTF_8);
            if (raw == null || raw.isBlank()) return new JsonObject();
            // Any failure, including a top level that is not an object, yields an empty queue.
            // Nothing is written back.
            return JsonParser.parseString(raw).getAsJsonObject();
        } catch (Exception e) {
            // Fichier illisible → objet vide.
            return new JsonObject();
        }
    }

    /**
     * Charge le JSON, applique {@code mutate}, l'écrit atomiquement via
     * tmp + rename. Sérialisé par un lock fichier.
     */
    private static synchronized void update(Mutator mutate) {
        ensureDir();
        // A FileLock is held for the whole JVM, so synchronized orders threads inside this
        // process. The lock file orders other processes.
        Path lock = DIR.resolve("pending.json.lock");
        Path tmp  = DIR.resolve("pending.json.tmp");
        try (RandomAccessFile raf = new RandomAccessFile(lock.toFile(), "rw");
             FileLock l = raf.getChannel().lock()) {
            JsonObject root = new JsonObject();
            if (Files.isRegularFile(FILE)) {
                String raw = Files.readString(FILE, StandardCharsets.UTF_8);
                // A parse failure throws before anything is written, and the catch swallows it. An
                // unreadable file is never overwritten, and the change is dropped.
                if (raw != null && !raw.isBlank()) root = JsonParser.parseString(raw).getAsJsonObject();
            }
            mutate.apply(root);
            Files.write(tmp, root.toString().getBytes(StandardCharsets.UTF_8));
            // read() takes no lock, and the atomic rename means it sees either the whole old file
            // or the whole new one, never a partial write.
            Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ignored) {}
    }

    @FunctionalInterface
    private interface Mutator { void apply(JsonObject root); }
}
