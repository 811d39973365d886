// Stand-in for Minecraft's font: a fixed advance per character, and the text display modes.
package net.minecraft.client.gui;

public class Font {

    /** Pixels a character advances, spacing included. */
    private static final int ADVANCE = 6;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public enum DisplayMode {
        /** Hidden behind terrain. */
        NORMAL,
        /** Drawn through terrain. */
        SEE_THROUGH
    }
}
