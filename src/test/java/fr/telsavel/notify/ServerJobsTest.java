/*
 * Tests the server half. Notify sends to online players over the channel, or falls back to chat
 * when that send throws. Sends to offline UUIDs go into NotifyQueue's file, which is delivered at
 * join or by tick polling. It also covers stickies, clears, broadcasts, raw kind parsing and a
 * countdown driven by a restart file. Every test runs on Host's shared server and joins fresh
 * random UUIDs, so entries in the shared pending file do not collide between tests.
 */
package fr.telsavel.notify;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ServerJobsTest {

    /**
     * An absolute path outside the project; the tests that write it are skipped when it already
     * exists, and they delete it at the end.
     */
    private static final Path RESTART = Path.of("/home/cobblemon/shared/pending-restart.at");

    @BeforeEach
    void start() {
        Host.start();
    }

    /**
     * The file is a JSON object keyed by UUID string. A UUID with no key gives an empty array,
     * which is read the same as one whose entries were all delivered.
     */
    private static JsonArray pending(UUID uuid) throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(NotifyQueue.FILE)).getAsJsonObject();
        return root.has(uuid.toString()) ? root.getAsJsonArray(uuid.toString()) : new JsonArray();
    }

    @Test
    void j1_serverStartMakesQueueDirRegistersChannelAndBindsServer() {
        assertTrue(Files.isDirectory(NotifyQueue.DIR));
        assertSame(Host.SERVER, Notify.server());
        class_3222 p = Host.join(UUID.randomUUID());
        // The send encodes and then decodes through the codec registered for the payload's id, so
        // the returned id proves the mod registered NotifyPayload's codec at start.
        ServerPlayNetworking.send(p, new NotifyPayload("{\"id\":\"x\"}"));
        assertEquals("x", Host.received(p).get(0).get("id").getAsString());
    }

    @Test
    void j2_sendToOnlinePlayerCarriesTheWholeJson() {
        class_3222 p = Host.join(UUID.randomUUID());
        Notify.send(p, Notify.Kind.PURCHASE, "Vente", "12 000₽", "credit-card", 5000);
        // A null icon is accepted, and a duration of 0 becomes Notify.DEFAULT_MS.
        Notify.send(p, Notify.Kind.INFO, "t", "b", null, 0);
        List<JsonObject> got = Host.received(p);
        JsonObject n = got.get(0);
        assertEquals("PURCHASE", n.get("kind").getAsString());
        assertEquals("Vente", n.get("title").getAsString());
        assertEquals("12 000₽", n.get("body").getAsString());
        assertEquals("credit-card", n.get("icon").getAsString());
        assertEquals(5000, n.get("durationMs").getAsLong());
        assertTrue(n.has("at") && n.has("id"));
        assertEquals(Notify.DEFAULT_MS, got.get(1).get("durationMs").getAsLong());
    }

    @Test
    void chatFallbackWhenTheChannelSendThrows() {
        class_3222 p = Host.join(UUID.randomUUID());
        // With no connection the channel send throws, so Notify must write chat lines instead.
        p.connection = null;
        Notify.send(p, Notify.Kind.WARN, "Attention", "Serveur plein");
        Notify.send(p, Notify.Kind.SUCCESS, "Ok", "");
        assertEquals("§e[!] §fAttention §7— Serveur plein", p.chat.get(0).toString());
        // The colour code depends on the kind; an empty body drops the separator and the body.
        assertEquals("§a[!] §fOk", p.chat.get(1).toString());
    }

    @Test
    void j3_offlineUuidIsQueuedThenDeliveredInOrderAtJoin() throws Exception {
        UUID uuid = UUID.randomUUID();
        Notify.send(uuid, Notify.Kind.TICKET, "Premier", "a");
        Notify.send(uuid, Notify.Kind.INFO, "Second", "b");
        // No online player has this UUID, so both sends are written to the pending file.
        assertEquals(2, pending(uuid).size());

        class_3222 p = Host.join(uuid);
        List<JsonObject> got = Host.received(p);
        assertEquals(List.of("Premier", "Second"), got.stream().map(o -> o.get("title").getAsString()).toList());
        assertEquals("TICKET", got.get(0).get("kind").getAsString());
        // Entries delivered at join are removed from the file.
        assertEquals(0, pending(uuid).size());

        Notify.send(uuid, Notify.Kind.INFO, "En ligne", "c");
        assertEquals("En ligne", Host.received(p).get(0).get("title").getAsString());
        // A send to an online player goes straight over the channel and never touches the queue.
        assertEquals(0, pending(uuid).size());
    }

    @Test
    void offlineQueueKeepsTheTwentyNewest() throws Exception {
        UUID uuid = UUID.randomUUID();
        for (int i = 0; i < 25; i++) Notify.send(uuid, Notify.Kind.INFO, "n" + i, "");
        JsonArray kept = pending(uuid);
        assertEquals(20, kept.size());
        // 25 sends keep the newest 20, so n0..n4 are dropped, and entries are kept oldest first,
        // starting at n5.
        assertEquals("n5", kept.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(20, Host.received(Host.join(uuid)).size());
    }

    @Test
    void unreadablePendingFileReadsAsEmpty() throws Exception {
        // The file's bytes are saved and written back in finally; when there was no file before,
        // the test's file is deleted.
        byte[] before = Files.exists(NotifyQueue.FILE) ? Files.readAllBytes(NotifyQueue.FILE) : null;
        try {
            Files.writeString(NotifyQueue.FILE, "pas du json");
            class_3222 p = Host.join(UUID.randomUUID());
            // 100 ticks give the poll time to read the unparsable file; the test expects no
            // payload and no exception.
            Host.tick(100);
            assertTrue(Host.received(p).isEmpty());
        } finally {
            if (before == null) Files.delete(NotifyQueue.FILE);
            else Files.write(NotifyQueue.FILE, before);
        }
    }

    @Test
    void j4_entriesQueuedForAnOnlinePlayerArriveWithinFiveSeconds() {
        UUID uuid = UUID.randomUUID();
        class_3222 p = Host.join(uuid);
        NotifyQueue.enqueue(uuid, Notify.Kind.STAFF, "Écrit ailleurs", "b", null, 0);
        // The entry is written to the queue as if by another process, and polling delivers it
        // within 100 ticks, about five seconds.
        Host.tick(100);
        assertEquals("Écrit ailleurs", Host.received(p).get(0).get("title").getAsString());
    }

    @Test
    void j5_stickyStaysOnTheClientUntilCleared() {
        class_3222 p = Host.join(UUID.randomUUID());
        // A progress of 1.7 is capped to 1.0, and a sticky carries no "at" field.
        Notify.sendSticky(p, "upload", Notify.Kind.INFO, "Envoi", "…", 1.7);
        JsonObject sticky = Host.received(p).get(0);
        assertFalse(sticky.has("at"));
        assertTrue(sticky.get("sticky").getAsBoolean());
        assertEquals(1.0, sticky.get("progress").getAsDouble());
        assertEquals("upload", Host.toasts().get(0).getAsJsonObject().get("id").getAsString());

        // Clearing sends a payload with clear true for that id, which removes the client's toast.
        Notify.clear(p, "upload");
        JsonObject clear = Host.received(p).get(0);
        assertTrue(clear.get("clear").getAsBoolean());
        assertEquals(0, Host.toasts().size());
    }

    @Test
    void j6_broadcastsReachEveryPlayerAndReplaceSwapsTheToast() {
        class_3222 a = Host.join(UUID.randomUUID());
        class_3222 b = Host.join(UUID.randomUUID());
        Notify.broadcast(Notify.Kind.INFO, "Tous", "x");
        assertEquals("Tous", Host.received(a).get(0).get("title").getAsString());
        assertEquals("Tous", Host.received(b).get(0).get("title").getAsString());

        Notify.broadcastReplace("vote", Notify.Kind.INFO, "Vote", "1 voix");
        // The second replace with the same id swaps the client's toast instead of adding one; each
        // player still receives both payloads.
        Notify.broadcastReplace("vote", Notify.Kind.INFO, "Vote", "2 voix");
        assertEquals("vote", Host.received(a).get(1).get("id").getAsString());
        List<JsonObject> votes = Host.toasts().asList().stream().map(t -> t.getAsJsonObject())
            .filter(t -> t.get("id").getAsString().equals("vote")).toList();
        assertEquals(1, votes.size());
        assertEquals("2 voix", votes.get(0).get("body").getAsString());
        assertEquals(2, Host.received(b).size());
    }

    @Test
    void j7_rawHelpersParseTheKindAndFallBackToInfo() {
        UUID uuid = UUID.randomUUID();
        class_3222 p = Host.join(uuid);
        // "danger" maps to DANGER and "restart" to RESTART, while an unknown, empty or null kind
        // maps to INFO. The online UUID in sendRawUuid is delivered at once, in call order.
        Notify.sendRaw(p, "danger", "t", "b");
        Notify.sendRawUuid(uuid, "pas-un-kind", "t", "b");
        Notify.broadcastRaw("", "t", "b");
        Notify.broadcastStickyRaw("s", "restart", "t", "b", 0.5);
        Notify.broadcastReplaceRaw("r", null, "t", "b");
        assertEquals(List.of("DANGER", "INFO", "INFO", "RESTART", "INFO"),
            Host.received(p).stream().map(o -> o.get("kind").getAsString()).toList());
    }

    @Test
    void j8_restartFileShowsACountdownStickyClearedOnceWhenGone() throws Exception {
        assumeFalse(Files.exists(RESTART), "un vrai redémarrage est planifié");
        class_3222 p = Host.join(UUID.randomUUID());
        try {
            // The file holds "at=" and epoch seconds 120 s ahead. The body reads 2:00 or 1:59
            // depending on when the second turns, and 120 s left gives progress 0.4.
            Files.writeString(RESTART, "at=" + (System.currentTimeMillis() / 1000 + 120) + "\n");
            Host.tick(20);
            JsonObject n = Host.received(p).get(0);
            assertEquals("restart", n.get("id").getAsString());
            assertEquals("RESTART", n.get("kind").getAsString());
            assertEquals("ADMIN", n.get("title").getAsString());
            assertTrue(n.get("body").getAsString().matches("Redémarrage automatique pour mise à jour — (2:00|1:59)"));
            assertEquals(0.4, n.get("progress").getAsDouble(), 0.01);
        } finally {
            Files.deleteIfExists(RESTART);
        }
        // Once the file is gone, the next poll sends a single clear, and later polls send nothing.
        Host.tick(20);
        assertTrue(Host.received(p).get(0).get("clear").getAsBoolean());
        Host.tick(20);
        assertTrue(Host.received(p).isEmpty());
    }

    @Test
    void restartStickyIsClearedOnceWhenTheTimeHasPassed() throws Exception {
        assumeFalse(Files.exists(RESTART), "un vrai redémarrage est planifié");
        class_3222 p = Host.join(UUID.randomUUID());
        try {
            // A bare number without "at=" is accepted too; 600 s ahead gives progress 1.0.
            Files.writeString(RESTART, Long.toString(System.currentTimeMillis() / 1000 + 600));
            Host.tick(20);
            assertEquals(1.0, Host.received(p).get(0).get("progress").getAsDouble());
            // A time 5 s in the past clears the sticky just as deleting the file does.
            Files.writeString(RESTART, Long.toString(System.currentTimeMillis() / 1000 - 5));
            Host.tick(20);
            assertTrue(Host.received(p).get(0).get("clear").getAsBoolean());
            Host.tick(20);
            assertTrue(Host.received(p).isEmpty());
        } finally {
            Files.deleteIfExists(RESTART);
        }
    }
}
