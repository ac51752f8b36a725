// Stand-in de Minecraft (pas le jeu) : class_2561, un texte de chat.
package net.minecraft;

public final class class_2561 {

    private final String text;

    private class_2561(String text) {
        this.text = text;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text);
    }

    /**
     * Returns the bare string here, unlike Minecraft's text, whose toString does not.
     */
    @Override
    public String toString() {
        return text;
    }
}
