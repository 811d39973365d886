/*
 * Declares the client-side settings for the despawn countdown as one NeoForge config spec, split
 * into display, thresholds, filter, ownership, precision and performance sections. A single static
 * initializer builds every value in order and then freezes the spec. Other code reads the public
 * values directly, or goes through the helpers at the end, which turn second counts into ticks and
 * expose the private valuable-item list. ZalroRix registers SPEC under the CLIENT config type.
 */
package io.github.zalrorix;

import io.github.zalrorix.core.DespawnMath;
import io.github.zalrorix.core.FilterMode;
import io.github.zalrorix.core.OwnerMode;
import io.github.zalrorix.core.TextStyle;
import io.github.zalrorix.core.ValueRules;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Client-side configuration: how countdowns look, which items get one, and the
 * limits that keep rendering cheap.
 */
public final class DespawnConfig {

    /**
     * Only holds static config values, so it is never instantiated.
     */
    private DespawnConfig() {}

    /**
     * Assigned last in the static block, after every value below has been defined on the same
     * builder, so the spec contains all of them.
     */
    public static final ModConfigSpec SPEC;

    // --- Display ------------------------------------------------------------

    public static final ModConfigSpec.BooleanValue ENABLED;
    /**
     * The range check keeps this between 4 and 128 blocks, with a default of 24.
     */
    public static final ModConfigSpec.DoubleValue MAX_DISTANCE;
    public static final ModConfigSpec.BooleanValue SHOW_STACK_COUNT;
    public static final ModConfigSpec.DoubleValue TEXT_SCALE;
    public static final ModConfigSpec.BooleanValue SEE_THROUGH_WALLS;
    public static final ModConfigSpec.EnumValue<TextStyle> TEXT_STYLE;
    public static final ModConfigSpec.DoubleValue VERTICAL_OFFSET;

    // --- Thresholds ---------------------------------------------------------

    public static final ModConfigSpec.IntValue WARN_SECONDS;
    public static final ModConfigSpec.IntValue DANGER_SECONDS;
    public static final ModConfigSpec.BooleanValue BLINK_IN_DANGER;

    // --- Filter -------------------------------------------------------------

    public static final ModConfigSpec.EnumValue<FilterMode> FILTER_MODE;
    private static final ModConfigSpec.ConfigValue<List<? extends String>> VALUABLE_ITEMS;
    public static final ModConfigSpec.BooleanValue ENCHANTED_IS_VALUABLE;
    public static final ModConfigSpec.BooleanValue NAMED_IS_VALUABLE;

    // --- Ownership ----------------------------------------------------------

    public static final ModConfigSpec.EnumValue<OwnerMode> OWNER_MODE;

    // --- Estimates ----------------------------------------------------------

    public static final ModConfigSpec.BooleanValue SHOW_ESTIMATES;

    // --- Performance --------------------------------------------------------

    public static final ModConfigSpec.IntValue MAX_LABELS;
    public static final ModConfigSpec.DoubleValue GROUP_RADIUS;

    static {
        // Every push below is followed by a matching pop before build, so each key lands in its
        // own TOML section.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        // "enabled" here sits under display; the server config has its own "enabled" under sync,
        // and the two files never share a builder.
        b.comment("What the countdown looks like and how far away you can read it.")
                .push("display");
        ENABLED = b
                .comment("Master switch. Can also be toggled in-game with the keybind",
                        "(unbound by default; set it under Controls > Despawn Timer HUD).")
                .define("enabled", true);
        MAX_DISTANCE = b
                .comment("Furthest distance, in blocks, at which a countdown is drawn.",
                        "Items past this are skipped before any text work happens, so raising",
                        "this costs more than lowering it saves.")
                .defineInRange("maxDistance", 24.0, 4.0, 128.0);
        SHOW_STACK_COUNT = b
                .comment("Append the stack size, e.g. \"2:14  x32\".",
                        "For a grouped pile this is the total item count across the pile.")
                .define("showStackCount", true);
        TEXT_SCALE = b
                .comment("Overall size multiplier for the countdown text.")
                .defineInRange("textScale", 1.0, 0.4, 2.5);
        SEE_THROUGH_WALLS = b
                .comment("Draw countdowns through terrain.",
                        "Off by default on purpose: seeing item timers through walls is an",
                        "x-ray for anyone who wants to use it that way. Turn it on if you are",
                        "digging out a pile you already know about.")
                .define("seeThroughWalls", false);
        TEXT_STYLE = b
                .comment("OUTLINE puts a black outline on every glyph - readable on any",
                        "background and it does not hide the item.",
                        "SHADOW uses a drop shadow and a dark backdrop, like vanilla name tags.")
                .defineEnum("textStyle", TextStyle.OUTLINE);
        VERTICAL_OFFSET = b
                .comment("Extra height, in blocks, between the item and its countdown.")
                .defineInRange("verticalOffset", 0.45, 0.0, 2.0);
        // Closes display so that the threshold keys are not nested inside it.
        b.pop();

        b.comment("When the countdown changes colour.",
                "The colour ramps continuously between these points rather than",
                "snapping, so the change reads as drift rather than a state change.")
                .push("thresholds");
        // Accepts 1 to 300 seconds on its own; it is not compared with dangerSeconds here.
        WARN_SECONDS = b
                .comment("Remaining seconds at which the text is fully orange.",
                        "Above this it fades back toward green.")
                .defineInRange("warnSeconds", 60, 1, 300);
        // Range-checked separately, from 1 to 120 seconds, so any ordering between warn and danger
        // is left to whoever reads the two values.
        DANGER_SECONDS = b
                .comment("Remaining seconds at which the text is fully red.",
                        "This is also the blink window.")
                .defineInRange("dangerSeconds", 10, 1, 120);
        BLINK_IN_DANGER = b
                .comment("Pulse the text's opacity inside the danger window.",
                        "This fades between about 60% and 100% opacity at roughly 1.6 Hz and",
                        "deepens as the item gets closer to expiring. It never blanks the text,",
                        "and it is nowhere near fast enough to be a photosensitivity risk.")
                .define("blinkInDanger", true);
        b.pop();

        b.comment("Which items are worth a countdown.").push("filter");
        // Defaults to ALL, so the valuable rules below only come into play once a player switches
        // this to VALUABLE.
        FILTER_MODE = b
                .comment("ALL puts a timer on every dropped item.",
                        "VALUABLE only shows the stacks listed below.")
                .defineEnum("mode", FilterMode.ALL);
        // Kept private and read through valuableItems(). An empty list is allowed, and the
        // validator accepts only entries that are non-blank Strings. The supplier gives
        // "minecraft:diamond" as the starting value for a newly added entry.
        VALUABLE_ITEMS = b
                .comment("Item ids counted as valuable when mode = VALUABLE.",
                        "'*' is a wildcard. A name with no namespace means minecraft:, so",
                        "\"diamond*\" and \"minecraft:diamond*\" are the same rule; a pattern that",
                        "starts with '*' matches in every namespace, so \"*_ingot\" catches modded",
                        "ingots too and \"*\" matches everything.",
                        "Example: [\"minecraft:diamond*\", \"*_ingot\", \"mymod:relic\"]")
                .defineListAllowEmpty("valuableItems",
                        ValueRules.DEFAULT_VALUABLES,
                        () -> "minecraft:diamond",
                        o -> o instanceof String s && !s.isBlank());
        ENCHANTED_IS_VALUABLE = b
                .comment("Count any enchanted stack as valuable, whatever it is.",
                        "This is what catches your enchanted tools without listing every tier.")
                .define("enchantedIsValuable", true);
        NAMED_IS_VALUABLE = b
                .comment("Count any stack you have renamed as valuable.",
                        "If you bothered to name it, you would rather not lose it.")
                .define("namedIsValuable", true);
        b.pop();

        // This section's key is also called "mode", which does not clash with the filter's "mode"
        // because each sits under a different pushed section.
        b.comment("Whose items to show.").push("ownership");
        OWNER_MODE = b
                .comment("EVERYONE shows every dropped item.",
                        "MINE_ONLY shows only items attributed to you - what you mined, threw",
                        "or dropped on death.",
                        "MINE_ONLY needs this mod on the server to attribute mining drops. On a",
                        "vanilla server it falls back to what the game already tags with your",
                        "name (thrown and dropped stacks) and will miss your mining drops.")
                .defineEnum("mode", OwnerMode.EVERYONE);
        b.pop();

        b.comment("How much to trust, and show, of an uncertain reading.").push("precision");
        // Defaults to true, so estimated countdowns are shown unless a player turns them off.
        SHOW_ESTIMATES = b
                .comment("Show countdowns that are client-side estimates, marked with a",
                        "leading '~'.",
                        "Minecraft never tells a client how old a dropped item is. With this mod",
                        "on the server you get the real number. Without it, the client can only",
                        "count from the moment the item came into view, which is an upper bound:",
                        "a '~' value can be too high but never too low.",
                        "Set this to false to show only countdowns the server vouched for.")
                .define("showEstimates", true);
        b.pop();

        b.comment("Limits that keep a screen full of items from costing frames.",
                "A TNT blast or a bulk-storage spill can put hundreds of item entities",
                "in view at once; these are what make that a non-event.").push("performance");
        // Limited to between 1 and 512 labels, with 64 by default.
        MAX_LABELS = b
                .comment("Hard cap on countdowns drawn at once. The nearest ones win.")
                .defineInRange("maxLabels", 64, 1, 512);
        // Limited to between 0 and 4 blocks; the default of 0.75 merges stacks of the same item
        // lying less than a block apart.
        GROUP_RADIUS = b
                .comment("Merge stacks of the SAME item within this many blocks of each other",
                        "into one countdown, showing the soonest expiry and the combined count.",
                        "This is what keeps a big pile from becoming an illegible stack of",
                        "overlapping numbers.",
                        "Different items never share a count, even lying in the same spot - the",
                        "rule is the game's own (same item, same components), so a count always",
                        "describes one kind of thing. Unrelated items in one place get their own",
                        "labels, stacked vertically.",
                        "Set to 0 to draw every item entity separately.")
                .defineInRange("groupRadius", 0.75, 0.0, 4.0);
        b.pop();

        // Built only after the final pop, so the builder's section nesting is back at the root.
        SPEC = b.build();
    }

    // --- Read-side helpers ---------------------------------------------------

    public static int warnTicks() {
        // Reads the current value on each call and does not cache it. If TICKS_PER_SECOND is 20,
        // the default of 60 seconds gives 1200 ticks.
        return WARN_SECONDS.get() * DespawnMath.TICKS_PER_SECOND;
    }

    public static int dangerTicks() {
        // Uses the same conversion as warnTicks; with 20 ticks per second, the default of 10
        // seconds gives 200 ticks.
        return DANGER_SECONDS.get() * DespawnMath.TICKS_PER_SECOND;
    }

    /**
     * Gives read access to the private list without exposing the config value object itself.
     */
    public static List<? extends String> valuableItems() {
        return VALUABLE_ITEMS.get();
    }
}
