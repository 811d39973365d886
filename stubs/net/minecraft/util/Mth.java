// Stand-in for Minecraft's maths helpers: interpolation and clamping.
package net.minecraft.util;

public final class Mth {

    private Mth() {
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}
