// Stand-in de Minecraft (pas le jeu) : class_3244, la connexion réseau d'un joueur côté serveur.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3244 {

    public final class_3222 field_14140;
    /** Payloads arrivés par cette connexion (décodés), dans l'ordre. */
    public final List<class_8710> received = new CopyOnWriteArrayList<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }
}
