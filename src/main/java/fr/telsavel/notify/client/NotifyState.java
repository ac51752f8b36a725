/*
 * Keeps a client-side list of toast notifications built from JSON messages and serializes the live
 * ones for rendering. push either removes the toast with a given id or replaces it, putting the
 * new toast at the front. It then drops the oldest non-sticky entries while more than six remain.
 * snapshotJson and hasAny both purge expired non-sticky toasts before reading, so expiry happens
 * only when the list is read. All three methods synchronize on the class because they share one
 * static list.
 */
package fr.telsavel.notify.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/** État de lecture côté client : une file de toasts mise à jour à chaque paquet. */
public final class NotifyState {
	private NotifyState() {}

	public static final class Toast {
		public final String id;
		public final String kind;
		public final String title;
		public final String body;
		public final String icon;
		public final String label;
		public final long durationMs;
		public final long expiresAt;
		public final long at;
		public final boolean sticky;
		public final double progress;

		Toast(String id, String kind, String title, String body, String icon, String label, long durationMs, boolean sticky, double progress, long at) {
			this.id = id;
			this.kind = kind;
			this.title = title;
			this.body = body;
			this.icon = icon;
			this.label = label;
			this.durationMs = durationMs;
			this.sticky = sticky;
			this.progress = progress;
			// A zero or negative creation time falls back to the current time.
			this.at = at > 0 ? at : System.currentTimeMillis();
			// Expiry is counted from construction, not from at, so a preserved timestamp does not
			// shorten a toast's life: durationMs 10000 built at T gives T+10000.
			this.expiresAt = sticky ? Long.MAX_VALUE : System.currentTimeMillis() + durationMs;
		}
	}

	private static final int MAX = 6;
	private static final long DEFAULT_MS = 10000L;
	private static final List<Toast> TOASTS = new ArrayList<>();

	public static synchronized void push(String json) {
		try {
			// Malformed JSON or a field of the wrong type throws, and the catch below drops the
			// whole message.
			JsonObject o = JsonParser.parseString(json == null ? "{}" : json).getAsJsonObject();
			// Without an id, the current millisecond becomes the id, so such messages usually
			// create new toasts.
			String id = o.has("id") ? o.get("id").getAsString() : Long.toString(System.currentTimeMillis());
			if (o.has("clear") && o.get("clear").getAsBoolean()) {
				TOASTS.removeIf(t -> id.equals(t.id));
				return;
			}
			String kind = o.has("kind") ? o.get("kind").getAsString() : "INFO";
			String title = NotifyI18n.title(o.has("title") ? o.get("title").getAsString() : "");
			String body = NotifyI18n.body(o.has("body") ? o.get("body").getAsString() : "");
			String icon = o.has("icon") ? o.get("icon").getAsString() : "";
			String label = NotifyI18n.label(o.has("label") ? o.get("label").getAsString() : "");
			long durationMs = o.has("durationMs") ? o.get("durationMs").getAsLong() : DEFAULT_MS;
			// Any duration under one second, including zero or a negative value, becomes 10000.
			if (durationMs < 1000L) durationMs = DEFAULT_MS;
			boolean sticky = o.has("sticky") && o.get("sticky").getAsBoolean();
			double progress = o.has("progress") ? o.get("progress").getAsDouble() : -1.0;
			long at = o.has("at") ? o.get("at").getAsLong() : System.currentTimeMillis();
			// Préserve l'horodatage de création si le toast sticky existe déjà.
			long stickyAt = -1L;
			// Only the first toast with a matching id is checked, and its creation time is kept
			// only when both the old and the new toast are sticky.
			for (Toast e : TOASTS) {
				if (id.equals(e.id)) { if (sticky && e.sticky) stickyAt = e.at; break; }
			}
			if (stickyAt > 0) at = stickyAt;
			TOASTS.removeIf(t -> id.equals(t.id));
			// The newest toast sits at index 0, so scanning from the end finds the oldest.
			TOASTS.add(0, new Toast(id, kind, title, body, icon, label, durationMs, sticky, progress, at));
			while (TOASTS.size() > MAX) {
				// Évince le plus ancien NON-sticky (les sticky restent toujours).
				int evict = -1;
				// Example: with seven toasts where only index 6 is sticky, index 5 is evicted.
				for (int i = TOASTS.size() - 1; i >= 0; i--) {
					if (!TOASTS.get(i).sticky) { evict = i; break; }
				}
				if (evict < 0) break; // que des sticky en file : on n'évince rien
				TOASTS.remove(evict);
			}
		} catch (Throwable ignored) {
		}
	}

	/** Sérialise les toasts encore vivants (leftMs = temps restant). */
	public static synchronized String snapshotJson() {
		long now = System.currentTimeMillis();
		TOASTS.removeIf(t -> !t.sticky && t.expiresAt <= now);
		JsonArray arr = new JsonArray();
		for (Toast t : TOASTS) {
			JsonObject o = new JsonObject();
			o.addProperty("id", t.id);
			o.addProperty("kind", t.kind);
			o.addProperty("title", t.title);
			o.addProperty("body", t.body);
			o.addProperty("icon", t.icon == null ? "" : t.icon);
			if (t.label != null && !t.label.isEmpty()) o.addProperty("label", t.label);
			// Sticky toasts report their full duration as leftMs, because they have no real
			// expiry.
			o.addProperty("leftMs", t.sticky ? t.durationMs : Math.max(0L, t.expiresAt - now));
			o.addProperty("durationMs", t.durationMs);
			o.addProperty("at", t.at);
			o.addProperty("sticky", t.sticky);
			// A negative progress, such as the default -1, leaves the field out.
			if (t.progress >= 0) o.addProperty("progress", t.progress);
			arr.add(o);
		}
		JsonObject root = new JsonObject();
		root.add("toasts", arr);
		// Langue sélectionnée par le joueur, relue à chaque snapshot.
		root.addProperty("lang", NotifyI18n.langCode());
		return root.toString();
	}

	public static synchronized boolean hasAny() {
		long now = System.currentTimeMillis();
		TOASTS.removeIf(t -> !t.sticky && t.expiresAt <= now);
		return !TOASTS.isEmpty();
	}
}
