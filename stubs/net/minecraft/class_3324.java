// Stand-in de Minecraft (pas le jeu) : class_3324, le gestionnaire des joueurs en ligne.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3324 {

    private final List<class_3222> players = new CopyOnWriteArrayList<>();

    /** Joueurs en ligne ; le lanceur et les tests y ajoutent ceux qui rejoignent. */
    public List<class_3222> method_14571() {
        return players;
    }
}
