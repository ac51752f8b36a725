// Stand-in de Minecraft (pas le jeu) : class_437, un écran.
package net.minecraft;

public class class_437 {}
