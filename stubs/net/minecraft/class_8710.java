// Stand-in de Minecraft (pas le jeu) : class_8710, un payload réseau, et class_9154, son id.
package net.minecraft;

public interface class_8710 {

    class_9154<? extends class_8710> method_56479();

    record class_9154<T extends class_8710>(class_2960 id) {}
}
