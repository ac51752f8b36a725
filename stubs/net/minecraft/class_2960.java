// Stand-in de Minecraft (pas le jeu) : class_2960, un identifiant "namespace:path".
package net.minecraft;

public record class_2960(String namespace, String path) {

    public static class_2960 method_60654(String id) {
        int i = id.indexOf(':');
        return new class_2960(id.substring(0, i), id.substring(i + 1));
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
