// Stand-in de Fabric API : évènements d'écran (après init, et après rendu de chaque écran).
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class ScreenEvents {

    private ScreenEvents() {}

    public static final Event<AfterInit> AFTER_INIT = new Event<>(listeners -> (client, screen, w, h) ->
        listeners.forEach(l -> l.afterInit(client, screen, w, h)));

    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER =
        Collections.synchronizedMap(new WeakHashMap<>());

    /** Évènement "après rendu" propre à {@code screen}. */
    public static Event<AfterRender> afterRender(class_437 screen) {
        // The event is created on the first request for any screen, even one never initialised;
        // Fabric instead rejects a screen whose events were not set up at init.
        return AFTER_RENDER.computeIfAbsent(screen, s -> new Event<>(listeners -> (sc, ctx, mx, my, dt) ->
            listeners.forEach(l -> l.afterRender(sc, ctx, mx, my, dt))));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
