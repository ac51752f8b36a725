// Stand-in du mod Telsavel Menu (qu'on ne peut pas avoir ici) : WebGate, son moteur de rendu.
// Ne dessine rien : garde le dernier JSON de toasts reçu et répond qu'il l'a pris en charge.
package fr.telsavel.menu.client;

import net.minecraft.class_332;

public final class WebGate {

    private WebGate() {}

    /** Dernier JSON de toasts reçu (null avant le premier rendu). */
    public static volatile String lastNotifyJson;

    public static boolean renderNotify(class_332 context, String json) {
        lastNotifyJson = json;
        return true;
    }
}
