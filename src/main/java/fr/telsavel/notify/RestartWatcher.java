package fr.telsavel.notify;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/**
 * Watches {@code /home/cobblemon/shared/pending-restart.at} and shows a
 * sticky restart countdown notification to every connected player.
 *
 * <p>The file holds the scheduled restart time as epoch seconds; every
 * non-digit character is stripped before parsing.
 *
 * <p>States (computed on each call):
 * <ul>
 *   <li>File missing → clear the sticky if it was active</li>
 *   <li>Scheduled time in the future → broadcast a sticky RESTART notify
 *       with progress = remaining/300s (clamped to 1)</li>
 *   <li>Scheduled time ≤ now → clear the sticky if it was active</li>
 * </ul>
 */
public final class RestartWatcher {

    private static final Path REQ = Path.of("/home/cobblemon/shared/pending-restart.at");
    private static final String ID = "restart";
    /** Reference window for the bar — 5 minutes. */
    private static final long MAX_MS = 300_000L;

    /**
     * Remembers whether a sticky was sent, so the clear is broadcast once per transition rather
     * than on every tick.
     */
    private static boolean wasActive = false;

    private RestartWatcher() {}

    /**
     * Called about once per second from {@link NotifyMod}'s tick handler.
     */
    static void tick(MinecraftServer server) {
        if (server == null) return;
        try {
            if (!Files.isRegularFile(REQ)) {
                if (wasActive) {
                    Notify.broadcastClear(ID);
                    wasActive = false;
                }
                return;
            }
            String raw = Files.readString(REQ);
            // Only digits are kept, so "1747308000\n" parses. A minus sign is dropped as well, and
            // an overlong digit run throws and is swallowed.
            String digits = raw.replaceAll("[^0-9]", "");
            // A file with no digits changes nothing, so any sticky already shown stays.
            if (digits.isEmpty()) return;
            long scheduledAtS = Long.parseLong(digits);
            long remainingS = scheduledAtS - System.currentTimeMillis() / 1000L;
            if (remainingS <= 0) {
                if (wasActive) {
                    Notify.broadcastClear(ID);
                    wasActive = false;
                }
                return;
            }
            wasActive = true;
            long m = remainingS / 60;
            long remS = remainingS % 60;
            // For example, 125 s remaining gives "2:05".
            String timer = m + ":" + (remS < 10 ? "0" : "") + remS;
            String body = "Redémarrage automatique pour mise à jour — " + timer;
            // Remaining time over the 300 s window: 150 s gives 0.5, and anything above 300 s
            // clamps to 1.
            double progress = Math.max(0.0, Math.min(1.0, remainingS / (MAX_MS / 1000.0)));
            // Sent again on every call so the timer and the bar stay current.
            Notify.broadcastSticky(ID, Notify.Kind.RESTART, "ADMIN", body, progress);
        } catch (Throwable ignored) {}
    }
}
