// Stand-in for the game's Component: a piece of text, such as a screen's title.
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static Component literal(String text) {
        return () -> text;
    }
}
