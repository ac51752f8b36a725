// Stand-in de Minecraft (pas le jeu) : class_9135, les codecs de base (ici la chaîne UTF-8).
package net.minecraft;

import java.nio.charset.StandardCharsets;

public final class class_9135 {

    private class_9135() {}

    /** Chaîne UTF-8 : sa longueur en octets, puis ses octets. */
    public static final class_9139<class_9129, String> field_48554 = new class_9139<>() {
        @Override
        public void encode(class_9129 buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        }

        @Override
        public String decode(class_9129 buf) {
            return new String(buf.readBytes(buf.readInt()), StandardCharsets.UTF_8);
        }
    };
}
