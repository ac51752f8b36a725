// Stand-in de Minecraft (pas le jeu) : class_9129, le tampon d'octets où un paquet s'écrit et se relit.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class class_9129 {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int readAt = 0;

    public void writeInt(int value) {
        writeBytes(ByteBuffer.allocate(4).putInt(value).array());
    }

    public void writeBytes(byte[] bytes) {
        out.writeBytes(bytes);
    }

    public int readInt() {
        return ByteBuffer.wrap(readBytes(4)).getInt();
    }

    public byte[] readBytes(int n) {
        byte[] all = out.toByteArray();
        if (n < 0 || readAt + n > all.length) throw new IndexOutOfBoundsException("tampon trop court");
        readAt += n;
        return Arrays.copyOfRange(all, readAt - n, readAt);
    }
}
