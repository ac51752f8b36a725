// Stand-in de Minecraft (pas le jeu) : class_9779, le compteur de ticks du rendu.
package net.minecraft;

public interface class_9779 {}
