/*
 * Hooks the end of method_1753 in class_329 so that NotifyHud.render draws with the same class_332
 * context, skipped whenever the client's field_1755 is set.
 */
package fr.telsavel.notify.client.mixin;

import fr.telsavel.notify.client.NotifyHud;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.minecraft.class_329")
public class NotifyHudMixin {

    @Inject(
            method = "method_1753(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V",
            at = @At("RETURN")
    )
    private void telsavel$drawNotify(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Si un écran est ouvert → NE PAS afficher la notif (HUD global)
        if (client != null && client.field_1755 != null) return;

        // Only the context is passed on; tickCounter goes unused here.
        NotifyHud.render(context);
    }
}
