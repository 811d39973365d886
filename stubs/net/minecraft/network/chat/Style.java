// Stand-in for Minecraft's text style: only the plain, empty style.
package net.minecraft.network.chat;

public final class Style {

    public static final Style EMPTY = new Style();

    private Style() {
    }
}
