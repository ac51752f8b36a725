// Stand-in de Minecraft (pas le jeu) : class_9139, un codec qui écrit une valeur dans un tampon et la relit.
package net.minecraft;

import java.util.function.Function;

public interface class_9139<B, V> {

    void encode(B buf, V value);

    V decode(B buf);

    /** Codec d'un objet à un seul champ : {@code from} lit le champ, {@code to} rebâtit l'objet. */
    static <B, C, T1> class_9139<B, C> method_56434(class_9139<? super B, T1> codec,
                                                      Function<C, T1> from, Function<T1, C> to) {
        return new class_9139<>() {
            @Override
            public void encode(B buf, C value) {
                codec.encode(buf, from.apply(value));
            }

            @Override
            public C decode(B buf) {
                return to.apply(codec.decode(buf));
            }
        };
    }
}
