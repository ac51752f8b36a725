// Stand-in de Minecraft (pas le jeu) : class_332, le contexte de dessin (ne dessine rien ici).
package net.minecraft;

public class class_332 {}
