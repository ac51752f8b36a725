/*
 * Tests the client half of the notification mod. Payloads reach NotifyState, which holds the toast
 * list. Its JSON snapshot reaches WebGate after a screen renders, or through the HUD mixin when no
 * screen is open. Each test starts from Host.start, which clears every toast, and from French set
 * through the telsavel.ui.lang property. Assertions parse NotifyState.snapshotJson and read its
 * toasts array and lang field. Two tests sleep so that timed toasts expire, so they depend on
 * wall-clock time.
 */
package fr.telsavel.notify;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import fr.telsavel.menu.client.WebGate;
import fr.telsavel.notify.client.NotifyI18n;
import fr.telsavel.notify.client.NotifyState;
import fr.telsavel.notify.client.mixin.NotifyHudMixin;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_9779;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class ClientJobsTest {

    @BeforeEach
    void start() {
        Host.start();
        // Every test starts in French, and a test that needs English sets the property again
        // itself.
        System.setProperty("telsavel.ui.lang", "fr");
    }

    @AfterEach
    void resetLang() {
        // Host.start does not reset the language, so clearing the property here keeps a choice
        // made in one test out of the next.
        System.clearProperty("telsavel.ui.lang");
    }

    /**
     * Index 0 is the newest toast, as the eviction test shows, where n6 comes first and the older
     * sticky s0 comes last.
     */
    private static JsonObject toast(int i) {
        return Host.toasts().get(i).getAsJsonObject();
    }

    /**
     * The JSON is built by concatenation with no escaping, so the id must not contain quotes or
     * backslashes; the id is also used as the title.
     */
    private static void push(String id, boolean sticky) {
        NotifyState.push("{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"sticky\":" + sticky + "}");
    }

    @Test
    void j9_clientStartRoutesPayloadsToStateAndDrawsAfterEveryScreen() {
        class_3222 p = Host.join(UUID.randomUUID());
        Notify.send(p, Notify.Kind.INFO, "Bienvenue", "b");
        Host.received(p);
        assertEquals("Bienvenue", toast(0).get("title").getAsString());

        class_437 screen = new class_437();
        // AFTER_INIT is fired before the render so that the client can attach its listener to this
        // screen's afterRender event.
        ScreenEvents.AFTER_INIT.invoker().afterInit(class_310.method_1551(), screen, 854, 480);
        // Resetting the field proves that the render below wrote it, not an earlier test.
        WebGate.lastNotifyJson = null;
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, new class_332(), 0, 0, 0f);
        assertTrue(WebGate.lastNotifyJson.contains("\"title\":\"Bienvenue\""));
    }

    @Test
    void j10_toastListReplacesClearsDefaultsAndExpires() throws Exception {
        NotifyState.push("{\"id\":\"a\",\"title\":\"v1\",\"durationMs\":1000}");
        // The same id replaces v1 instead of adding an entry, so "a" counts once.
        NotifyState.push("{\"id\":\"a\",\"title\":\"v2\",\"durationMs\":1000}");
        NotifyState.push("{\"id\":\"b\",\"durationMs\":200}");
        NotifyState.push("{\"id\":\"c\"}");
        // A clear message with c's id removes c, which leaves a and b.
        NotifyState.push("{\"id\":\"c\",\"clear\":true}");
        JsonObject snap = JsonParser.parseString(NotifyState.snapshotJson()).getAsJsonObject();
        assertEquals("fr", snap.get("lang").getAsString());
        JsonArray toasts = snap.getAsJsonArray("toasts");
        assertEquals(2, toasts.size());
        // Index 0 is b, the newest toast. It asked for 200 ms but reports 10000, so a duration
        // that short is replaced by the default, while a's 1000 ms is kept.
        assertEquals(10000, toasts.get(0).getAsJsonObject().get("durationMs").getAsLong());
        assertEquals("v2", toasts.get(1).getAsJsonObject().get("title").getAsString());

        // A wait of 1100 ms is past a's 1000 ms but well inside b's 10000 ms, so only a has
        // expired when the list is read again.
        Thread.sleep(1100);
        assertEquals("b", toast(0).get("id").getAsString());
        assertEquals(1, Host.toasts().size());
    }

    @Test
    void sixToastsAtMostEvictingTheOldestNonStickyNeverASticky() {
        push("s0", true);
        // s0 and n1..n6 make seven toasts, so pushing n6 evicts n1, the oldest non-sticky. That
        // leaves n6..n2 newest first, then s0.
        for (int i = 1; i <= 6; i++) push("n" + i, false);
        JsonArray toasts = Host.toasts();
        assertEquals(6, toasts.size());
        assertEquals("n2", toasts.get(4).getAsJsonObject().get("id").getAsString());
        assertEquals("s0", toasts.get(5).getAsJsonObject().get("id").getAsString());

        // s1..s5 each evict one of n2..n6. s6 finds no non-sticky left to evict, so the list grows
        // to seven, all sticky.
        for (int i = 1; i <= 6; i++) push("s" + i, true);
        toasts = Host.toasts();
        assertEquals(7, toasts.size());
        assertTrue(toasts.asList().stream().allMatch(t -> t.getAsJsonObject().get("sticky").getAsBoolean()));
    }

    @Test
    void stickyUpdateKeepsItsCreationTime() throws Exception {
        NotifyState.push("{\"id\":\"up\",\"sticky\":true,\"progress\":0.1}");
        long at = toast(0).get("at").getAsLong();
        // The 20 ms pause makes a fresh timestamp differ from the first, so the equality below
        // proves the update kept the original time.
        Thread.sleep(20);
        NotifyState.push("{\"id\":\"up\",\"sticky\":true,\"progress\":0.6}");
        assertEquals(at, toast(0).get("at").getAsLong());
        assertEquals(0.6, toast(0).get("progress").getAsDouble());
    }

    @Test
    void j11_englishToastsAreTranslated() {
        System.setProperty("telsavel.ui.lang", "en");
        NotifyState.push("{\"id\":\"t\",\"title\":\"Ticket ouvert\",\"body\":\"Équipe soignée.\"}");
        assertEquals("Ticket opened", toast(0).get("title").getAsString());
        assertEquals("Party healed.", toast(0).get("body").getAsString());
        // The check depends on lang being the last key that snapshotJson writes.
        assertTrue(NotifyState.snapshotJson().endsWith("\"lang\":\"en\"}"));
    }

    @Test
    void languageFallsBackFromPropertyToConfigFileToUserLanguage() throws Exception {
        Path file = Path.of("config", "telsavel-ui.lang");
        String userLanguage = System.getProperty("user.language");
        boolean hadDir = Files.isDirectory(file.getParent());
        // The test is skipped when the file already exists, so a real configuration is never
        // overwritten or deleted.
        assumeFalse(Files.exists(file), "config/telsavel-ui.lang existe déjà");
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, "en\n");
            // Each call re-reads its sources. Here the property fr beats the file's en; with the
            // property cleared, the file's en gives true. The file's fr beats user.language en,
            // and with the file deleted, user.language en gives true.
            assertFalse(NotifyI18n.isEnglish());
            System.clearProperty("telsavel.ui.lang");
            assertTrue(NotifyI18n.isEnglish());
            Files.writeString(file, "fr");
            System.setProperty("user.language", "en");
            assertFalse(NotifyI18n.isEnglish());
            Files.delete(file);
            assertTrue(NotifyI18n.isEnglish());
        } finally {
            // Restores the JVM's user.language, then removes the file, and removes the config
            // folder only if this test created it.
            System.setProperty("user.language", userLanguage);
            Files.deleteIfExists(file);
            if (!hadDir) Files.deleteIfExists(file.getParent());
        }
    }

    @Test
    void englishBodiesForRestartGroundItemsAndMapPreparation() {
        System.setProperty("telsavel.ui.lang", "en");
        assertEquals("Automatic restart for update — 4:05",
            NotifyI18n.body("Redémarrage automatique pour mise à jour — 4:05"));
        assertEquals("Ground / airborne items in 1 minute!",
            NotifyI18n.body("Items au sol / dans les airs dans 1 minute !"));
        assertEquals("Wild Pokémon on ground / in air in 30 seconds!",
            NotifyI18n.body("Pokémon sauvages au sol / dans les airs dans 30 secondes !"));
        // The numbers are carried over; "42 %" becomes "42%" in English.
        assertEquals("World: overworld · 42% done · about a few seconds left",
            NotifyI18n.body("Monde : overworld · 42 % terminé · reste environ quelques secondes"));
        assertEquals("Preparation of nether is complete.",
            NotifyI18n.body("La préparation de nether est terminée."));
        assertEquals("Map preparation", NotifyI18n.title("Préparation de la carte"));
    }

    @Test
    void j12_hudMixinDrawsTheSnapshotOnlyWhenNoScreenIsOpen() throws Exception {
        NotifyState.push("{\"id\":\"h\",\"title\":\"HUD\"}");
        // The handler is private to the mixin class, so it is found by its exact parameter types
        // and opened with setAccessible.
        Method handler = NotifyHudMixin.class.getDeclaredMethod("telsavel$drawNotify",
            class_332.class, class_9779.class, CallbackInfo.class);
        handler.setAccessible(true);
        // A non-cancellable callback named after the HUD method that the mixin targets.
        CallbackInfo ci = new CallbackInfo("method_1753", false);

        WebGate.lastNotifyJson = null;
        // With a screen open, the handler must not hand the snapshot to WebGate, and the field
        // stays null.
        class_310.method_1551().field_1755 = new class_437();
        handler.invoke(new NotifyHudMixin(), new class_332(), null, ci);
        assertNull(WebGate.lastNotifyJson);

        // With no screen open, the in-game HUD is visible and the snapshot is drawn.
        class_310.method_1551().field_1755 = null;
        handler.invoke(new NotifyHudMixin(), new class_332(), null, ci);
        assertTrue(WebGate.lastNotifyJson.contains("\"title\":\"HUD\""));
    }
}
