// Stand-in for Minecraft's input constants: key types and the keys a mapping can be bound to.
package com.mojang.blaze3d.platform;

public final class InputConstants {

    /** The key of a mapping that nothing is bound to. */
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    private InputConstants() {
    }

    public enum Type {
        /** A keyboard key, by its key code. */
        KEYSYM
    }

    public record Key(Type type, int value) {
        public int getValue() {
            return value;
        }
    }
}
