/*
 * Pins down DespawnMath's pure helpers: the text for a tick count, the colour ramp and the
 * clamping of remaining time at zero.
 */
package io.github.zalrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.zalrorix.core.DespawnMath;

import org.junit.jupiter.api.Test;

class DespawnMathTest {

    @Test
    void formatShowsTenthsUnderTenSecondsAndRoundsMinutesUp() {
        assertEquals("0.0", DespawnMath.format(0));
        // At twenty ticks per second, 199 ticks is 9.95 s, shown as 9.9, and 1201 ticks is 60.05
        // s, shown as 1:01 because a started second counts as whole.
        assertEquals("9.9", DespawnMath.format(199));
        assertEquals("0:10", DespawnMath.format(200));
        assertEquals("1:00", DespawnMath.format(1200));
        assertEquals("1:01", DespawnMath.format(1201));
    }

    @Test
    void colourRampsFromGreenThroughOrangeToRed() {
        assertEquals(DespawnMath.GREEN, DespawnMath.colorFor(1200, 1200, 200));
        // With bounds 1200 and 200, the value 700 lies at (700 - 200) / (1200 - 200) = 0.5 between
        // ORANGE and GREEN.
        assertEquals(DespawnMath.lerpRgb(DespawnMath.ORANGE, DespawnMath.GREEN, 0.5F), DespawnMath.colorFor(700, 1200, 200));
        assertEquals(DespawnMath.ORANGE, DespawnMath.colorFor(200, 1200, 200));
        assertEquals(DespawnMath.RED, DespawnMath.colorFor(0, 1200, 200));
    }

    @Test
    void remainingTimeNeverGoesBelowZero() {
        assertEquals(0, DespawnMath.remainingFromAge(6500, 6000));
        assertEquals(0, DespawnMath.remainingFromAge(10, 0));
        assertEquals(0, DespawnMath.extrapolate(100, 150));
        // A negative second argument adds nothing, so the first comes back unchanged.
        assertEquals(100, DespawnMath.extrapolate(100, -5));
    }
}
