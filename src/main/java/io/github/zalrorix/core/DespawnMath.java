package io.github.zalrorix.core;

/**
 * Pure timing maths for item despawn countdowns.
 *
 * <p>Dropped-item entities expose a signed {@code age} counter and a
 * {@code lifespan} that defaults to 6000 ticks. While {@code age < lifespan} the
 * server ticks {@code age} upward by one per server tick and despawns the item
 * once {@code age >= lifespan}. An {@code age} of {@link #INFINITE_AGE} (the
 * reserved value {@link Short#MIN_VALUE}) means "never despawns" and must be
 * rendered specially rather than as a huge countdown.</p>
 *
 * <p>The remaining-lifetime timeline is measured in ticks and is deterministic:
 * {@code remaining = lifespan - age}. Because {@code age} advances uniformly,
 * {@code remaining} is exact at the moment it is sampled and can be extrapolated
 * arithmetically afterwards.</p>
 */
public final class DespawnMath {

    private DespawnMath() {
    }

    /** Game ticks per second. */
    public static final int TICKS_PER_SECOND = 20;

    /** Vanilla default item {@code lifespan} in ticks (5 minutes). */
    public static final int VANILLA_LIFETIME_TICKS = 6000;

    /** Server sentinel meaning "this item never despawns" ({@code Short.MIN_VALUE}). */
    public static final int INFINITE_AGE = Short.MIN_VALUE;

    /**
     * @param age      the item's signed age counter in ticks
     * @param lifespan the item's despawn lifespan in ticks (normally {@link #VANILLA_LIFETIME_TICKS})
     * @return ticks remaining in this item's life, clamped to {@code >= 0}
     */
    public static int remainingFromAge(int age, int lifespan) {
        // A zero or negative lifespan counts as already expired, so it shows 0 rather than a
        // negative countdown.
        if (lifespan <= 0) {
            return 0;
        }
        // Subtract in long so extreme inputs cannot wrap before clamping. Example: lifespan 6000,
        // age 1200 gives 4800 ticks, shown as "4:00".
        return clampToZero((long) lifespan - age);
    }

    /**
     * Project where an authoritative remaining-time sample stands after
     * {@code ticksElapsed} further game ticks. Clamps at zero — despawn never
     * goes negative.
     */
    public static int extrapolate(int remainingAtSample, int ticksElapsed) {
        if (ticksElapsed < 0) {
            ticksElapsed = 0; // clock jitter / late frame must never gain time
        }
        // Example: 4800 sampled, 100 ticks later gives 4700; after 5000 ticks it stays at 0.
        return clampToZero((long) remainingAtSample - ticksElapsed);
    }

    private static int clampToZero(long ticks) {
        // Clamp the long result into [0, Integer.MAX_VALUE] so it never goes negative or wraps.
        if (ticks <= 0L) {
            return 0;
        }
        // Values above the int range saturate at Integer.MAX_VALUE instead of wrapping to a
        // negative count.
        if (ticks > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        // The two checks above guarantee this cast keeps the exact value.
        return (int) ticks;
    }

    /** Whether the server reported this item as never-despawning. */
    public static boolean neverDespawns(int age) {
        return age == INFINITE_AGE;
    }

    /**
     * Human-readable countdown: {@code M:SS} at/over 10 seconds, one-decimal
     * seconds ({@code S.S}) under it, and {@code "0.0"} at zero. The minute form
     * uses ceiling division so the final minute never reads {@code 0:00} while
     * time remains.
     */
    public static String format(int ticksRemaining) {
        if (ticksRemaining <= 0) {
            return "0.0";
        }
        // 200 ticks is 10 seconds; below it ticksRemaining * 10 stays under 2000, so the product
        // cannot overflow.
        if (ticksRemaining < 200) { // < 10 s
            // Tenths truncate: 199 ticks gives 99, shown "9.9"; 25 ticks gives 12, shown "1.2".
            final int tenths = ticksRemaining * 10 / TICKS_PER_SECOND;
            return (tenths / 10) + "." + (tenths % 10);
        }
        // Example: 200 ticks gives "0:10", 201 ticks rounds up to 11 s ("0:11"), and 6000 ticks
        // gives "5:00".
        final int totalSeconds = ceilDiv(ticksRemaining, TICKS_PER_SECOND);
        final int m = totalSeconds / 60;
        final int s = totalSeconds % 60;
        // Pads seconds to two digits, so 65 s reads "1:05".
        return m + (s < 10 ? ":0" : ":") + s;
    }

    /** Ceiling integer division for positive operands. */
    private static int ceilDiv(int dividend, int divisor) {
        // Example: ceilDiv(201, 20) = 220 / 20 = 11.
        return (dividend + divisor - 1) / divisor;
    }

    // ----------------------------------------------------------------- colour

    /** Gradient stops as {@code 0xRRGGBB} ints. */
    public static final int GREEN = 0x4CE05A;
    public static final int ORANGE = 0xFFA426;
    public static final int RED = 0xFF3B30;

    /**
     * Urgency gradient: green while comfortable, through orange, to red at
     * despawn.
     */
    public static int colorFor(int ticksRemaining, int warnAtTicks, int criticalAtTicks) {
        // A negative critical threshold counts as 0.
        final int crit = criticalAtTicks >= 0 ? criticalAtTicks : 0;
        // Forcing warn above crit keeps warn - crit at least 1, so the division below never
        // divides by zero.
        final int warn = warnAtTicks > crit ? warnAtTicks : crit + 1;
        if (ticksRemaining >= warn) {
            return GREEN;
        }
        if (ticksRemaining >= crit) {
            // Example: warn 600, crit 200, 400 remaining gives t = 0.5, halfway from orange to
            // green.
            final float t = (ticksRemaining - crit) / (float) (warn - crit);
            return lerpRgb(ORANGE, GREEN, t);
        }
        // t falls from 1 at the critical threshold to 0 at despawn, which is pure red; crit 0 is
        // guarded to avoid dividing by zero.
        final float t = crit == 0 ? 0f : ticksRemaining / (float) crit;
        return lerpRgb(RED, ORANGE, t);
    }

    /** Linear interpolation between two {@code 0xRRGGBB} colours, {@code t} clamped to [0,1]. */
    public static int lerpRgb(int from, int to, float t) {
        // Out-of-range t is clamped, so every channel stays within 0..255.
        final float c = t < 0f ? 0f : (t > 1f ? 1f : t);
        // Only the low 24 bits are read; the result's top byte is always zero.
        final int r = lerpChannel((from >> 16) & 0xFF, (to >> 16) & 0xFF, c);
        final int g = lerpChannel((from >> 8) & 0xFF, (to >> 8) & 0xFF, c);
        final int b = lerpChannel(from & 0xFF, to & 0xFF, c);
        return (r << 16) | (g << 8) | b;
    }

    private static int lerpChannel(int a, int b, float t) {
        // Rounds to the nearest channel value; t = 0 returns a and t = 1 returns b exactly.
        return Math.round(a + (b - a) * t);
    }

    // ------------------------------------------------------------------ pulse

    /**
     * Final-seconds modulation: a cosine beat whose depth grows as despawn nears.
     * Only timers below the critical threshold pulse.
     *
     * @param remainingTicks current countdown
     * @param criticalTicks  the critical threshold; pulsing starts below it
     * @param gameSeconds    a monotonically increasing clock (ticks +
     *                       fractional blend)
     * @param enabled        master switch
     * @return a brightness multiplier in [0.6, 1.0]; exactly 1.0 when off
     */
    public static float pulseAlpha(int remainingTicks, int criticalTicks, float gameSeconds, boolean enabled) {
        // Off, no threshold, or at or above it: full brightness and no pulse.
        if (!enabled || criticalTicks <= 0 || remainingTicks >= criticalTicks) {
            return 1f;
        }
        // Urgency is near 0 just under the threshold and 1 at despawn; negative remaining counts
        // as 0.
        final float urgency = 1f - (float) Math.max(remainingTicks, 0) / criticalTicks; // 0 → 1
        // Example: at urgency 0 the trough is 0.85; at urgency 1 it is 0.6, the documented lower
        // bound.
        final float depth = 0.15f + 0.25f * urgency;                                        // 15 % → 40 %
        final float freq = 1.6f;                                                            // Hz
        // At 1.6 Hz one beat lasts 0.625 s; a beat of 1 gives alpha exactly 1.
        final float beat = 0.5f + 0.5f * (float) Math.cos(gameSeconds * TWO_PI * freq);         // 0..1
        return 1f - depth * (1f - beat);
    }

    private static final float TWO_PI = (float) (2 * Math.PI);

    // -------------------------------------------------------- pop-out scaling

    /**
     * World-size multiplier for the distance scale mode: grows linearly with the
     * camera distance past the reference distance, for readability.
     *
     * @return a multiplier in [1.0, maxFactor]
     */
    public static float distanceScale(double distance, double baseDistance, double maxFactor) {
        // A non-positive reference distance disables scaling instead of dividing by it.
        if (baseDistance <= 0) {
            return 1f;
        }
        // Example: base 8, distance 24 gives 3 before the maxFactor cap; anything closer than base
        // stays 1.
        double f = distance / baseDistance;
        if (f < 1.0) {
            f = 1.0;
        }
        if (f > maxFactor) {
            f = maxFactor;
        }
        return (float) f;
    }
}
