/*
 * Registers a client receiver that pushes each notification payload's JSON into NotifyState, and
 * draws NotifyHud after each screen renders, so toasts appear over menus.
 */
package fr.telsavel.notify.client;

import fr.telsavel.notify.NotifyPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;

/** Rendu des toasts captés via S2C. */
public final class NotifyClient implements ClientModInitializer {
	@Override
	public void onInitializeClient() {
		ClientPlayNetworking.registerGlobalReceiver(NotifyPayload.ID, (payload, context) ->
			NotifyState.push(payload.json)
		);

		// AFTER_INIT fires on every screen init, so each new screen instance gets its own
		// after-render hook.
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
			ScreenEvents.afterRender(screen).register((s, ctx, mx, my, dt) ->
				NotifyHud.render(ctx)
			)
		);
	}
}
