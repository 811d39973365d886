package io.github.zalrorix.core;

/** Which nearby items get a timer. */
public enum FilterMode {
    /** Every item entity that has a finite lifespan. */
    ALL,
    /** Only stacks matched by the valuables rules. */
    VALUABLE
}
