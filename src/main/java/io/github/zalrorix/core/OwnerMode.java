package io.github.zalrorix.core;

/** Whose items get a timer. */
public enum OwnerMode {
    /** Show timers for every item in range. */
    EVERYONE,
    /** Show timers only for items that belong to this player. */
    MINE_ONLY
}
