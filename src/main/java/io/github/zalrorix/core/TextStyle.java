package io.github.zalrorix.core;

/** Floating-label text treatment. */
public enum TextStyle {
    /** Outlined text. */
    OUTLINE,
    /** Single drop shadow + text. */
    SHADOW
}
