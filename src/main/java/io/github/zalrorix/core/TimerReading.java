package io.github.zalrorix.core;

/**
 * The countdown the renderer should draw for one item this frame.
 *
 * @param remainingTicks remaining lifetime in ticks; {@code -1}
 *                       when there is no reading at all
 * @param exact          {@code true} when read from the server's sync
 *                       payload; {@code false} when estimated from local
 *                       entity age (server not modded)
 */
public record TimerReading(int remainingTicks, boolean exact) {

    /**
     * -1 marks "no reading"; the factories below clamp to 0, so their readings are always present.
     */
    public static final TimerReading NONE = new TimerReading(-1, false);

    public boolean present() {
        return remainingTicks >= 0;
    }

    public static TimerReading exact(int remainingTicks) {
        // A reading at or past despawn becomes 0, still drawn and never confused with NONE.
        return new TimerReading(Math.max(remainingTicks, 0), true);
    }

    public static TimerReading estimated(int remainingTicks) {
        return new TimerReading(Math.max(remainingTicks, 0), false);
    }
}
