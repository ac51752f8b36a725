// Stand-in de Minecraft (pas le jeu) : class_329, le HUD en jeu, cible de NotifyHudMixin.
// Aucun mixin n'est tissé ici : method_1753 ne dessine rien.
package net.minecraft;

public class class_329 {

    public void method_1753(class_332 context, class_9779 tickCounter) {}
}
