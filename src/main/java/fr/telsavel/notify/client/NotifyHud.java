package fr.telsavel.notify.client;

import net.minecraft.class_332;

/**
 * Rendu HUD des toasts : délègue à fr.telsavel.menu.client.WebGate#renderNotify via
 * reflexion. Si Menu est absent, les overlays ne s'affichent simplement pas.
 */
public final class NotifyHud {
	private NotifyHud() {}

	public static void render(class_332 ctx) {
		// An empty list is still sent when nothing is alive, so the renderer is told to show no
		// toasts.
		String json = NotifyState.hasAny() ? NotifyState.snapshotJson() : "{\"toasts\":[]}";
		try {
			// Any failure is swallowed, including one thrown inside renderNotify itself.
			Class.forName("fr.telsavel.menu.client.WebGate")
				.getMethod("renderNotify", class_332.class, String.class)
				.invoke(null, ctx, json);
		} catch (Throwable ignored) {
			// Menu absent ou méthode absente : ignoré silencieusement.
		}
	}
}
