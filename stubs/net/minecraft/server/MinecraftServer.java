// Stand-in de Minecraft (pas le jeu) : le serveur, sa liste de joueurs et sa file de tâches.
package net.minecraft.server;

import net.minecraft.class_3324;

public class MinecraftServer {

    private final class_3324 players = new class_3324();

    public class_3324 method_3760() {
        return players;
    }

    /** Un seul thread ici : la tâche tourne tout de suite. */
    public void execute(Runnable task) {
        // In Minecraft, a call made off the server thread is queued instead.
        task.run();
    }
}
