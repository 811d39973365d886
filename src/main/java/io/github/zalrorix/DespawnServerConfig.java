/*
 * Declares the server-side settings as one NeoForge config spec with a single "sync" section. The
 * section covers whether item ages are sent, how often, how far around each player, how many per
 * update, and whether block drops are attributed. As in the client config, a static initializer
 * defines each value on one builder and then builds SPEC, which ZalroRix registers under the
 * SERVER config type.
 */
package io.github.zalrorix;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server-side configuration: whether and how often real item ages are sent to
 * modded clients, and whether block drops are attributed to players.
 */
public final class DespawnServerConfig {

    /**
     * A holder for static config values only, never instantiated.
     */
    private DespawnServerConfig() {}

    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.BooleanValue SYNC_ENABLED;
    public static final ModConfigSpec.IntValue SYNC_INTERVAL_TICKS;
    public static final ModConfigSpec.DoubleValue SYNC_RADIUS;
    public static final ModConfigSpec.IntValue MAX_ITEMS_PER_PLAYER;
    public static final ModConfigSpec.BooleanValue ATTRIBUTE_OWNERSHIP;

    static {
        // All five values are pushed into "sync" and popped before build.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();

        b.comment("Sending real item ages to clients that have this mod installed.")
                .push("sync");
        SYNC_ENABLED = b
                .comment("Send exact item ages to modded clients.",
                        "Turning this off does not break those clients: they fall back to a",
                        "client-side estimate, shown with a leading '~'. It does mean nobody on",
                        "this server sees a number they can rely on.")
                .define("enabled", true);
        // Limited to 2 to 100 ticks; the default of 20 means one update per second.
        SYNC_INTERVAL_TICKS = b
                .comment("Ticks between updates. 20 is once per second.",
                        "Between updates the client counts down on its own, so a longer",
                        "interval costs accuracy only when an item's age changes unexpectedly -",
                        "which happens when stacks merge, since merging adopts the younger",
                        "item's age. Raise this to save bandwidth, lower it if merge-heavy farms",
                        "make timers visibly jump.")
                .defineInRange("intervalTicks", 20, 2, 100);
        // Ranges from 8 to 192 blocks, which covers the client maxDistance cap of 128. The default
        // of 48 is twice the client's default distance of 24.
        SYNC_RADIUS = b
                .comment("How far around each player to look for items, in blocks.",
                        "Should be at least as large as the largest maxDistance your players",
                        "use on the client, or their far-away timers silently become estimates.")
                .defineInRange("radius", 48.0, 8.0, 192.0);
        // Limited to 16 to 2048 items, with 256 by default.
        MAX_ITEMS_PER_PLAYER = b
                .comment("Most items described to one player in one update.",
                        "This is the backstop for someone emptying a bulk store or setting off a",
                        "very large blast: past this count the nearest items are sent and the",
                        "rest fall back to client-side estimates.")
                .defineInRange("maxItemsPerPlayer", 256, 16, 2048);
        ATTRIBUTE_OWNERSHIP = b
                .comment("Remember which player caused each block drop, so clients using",
                        "MINE_ONLY can filter to their own mining.",
                        "Costs one small map entry per dropped stack, bounded and pruned.")
                .define("attributeOwnership", true);
        b.pop();

        // Built after the single pop so that the spec is complete.
        SPEC = b.build();
    }
}
