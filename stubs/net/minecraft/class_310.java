// Stand-in de Minecraft (pas le jeu) : class_310, le client et l'écran qu'il a ouvert.
package net.minecraft;

public class class_310 {

    private static final class_310 INSTANCE = new class_310();

    /** Écran ouvert ; null = aucun, le HUD en jeu est visible. */
    public class_437 field_1755;

    public static class_310 method_1551() {
        return INSTANCE;
    }
}
