// Stand-in de Fabric Loader : le chargeur, ici réduit au dossier du jeu.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Dossier du jeu = dossier de travail. */
    public Path getGameDir() {
        return Path.of("").toAbsolutePath();
    }
}
