// Stand-in de Minecraft (pas le jeu) : class_3222, un joueur côté serveur.
package net.minecraft;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_3222 {

    private final UUID uuid;
    /** Connexion réseau du joueur ; null = aucune, un envoi sur le canal échoue alors. */
    public class_3244 connection;
    /** Lignes de chat reçues, dans l'ordre. */
    public final List<class_2561> chat = new CopyOnWriteArrayList<>();

    public class_3222(UUID uuid) {
        this.uuid = uuid;
        this.connection = new class_3244(this);
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        chat.add(message);
    }
}
