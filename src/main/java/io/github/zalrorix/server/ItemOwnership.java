package io.github.zalrorix.server;

import io.github.zalrorix.DespawnServerConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Server-side ownership attribution for the "Only mine" filter.
 *
 * <p>Vanilla already tags what it can: an item's owner and target fields. The
 * case it misses is {@link BlockDropsEvent} — breaking blocks drops loose
 * {@link ItemEntity}s with no owner on record. This class fills that gap with a
 * bounded breaker-by-entity-id map, so "mine" covers block breaks.</p>
 *
 * <p>The map is capped and event-scoped: entries are cleared when the server
 * stops, and it never grows past {@link #MAX_TRACKED} — the oldest attribution
 * is evicted first, after which that drop reads as "not mine".</p>
 */
public final class ItemOwnership {

    private ItemOwnership() {
    }

    /** Upper bound on remembered block-drop attributions. */
    private static final int MAX_TRACKED = 8192;

    /** Entity id → breaker uuid, insertion ordered so the eldest can be evicted. */
    private static final Map<Integer, UUID> OWNERS = new LinkedHashMap<>(256, 0.75f, false) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, UUID> eldest) {
            // Runs after each new insert: the 8193rd id evicts the oldest entry. Re-putting an id
            // keeps its original slot, since access order is off.
            return size() > MAX_TRACKED;
        }
    };

    /** Record the breaker on every item a player-caused block break just spawned. */
    public static void onBlockDrops(BlockDropsEvent event) {
        // Turning this off stops new records, but entries already stored still count in belongsTo.
        if (!DespawnServerConfig.ATTRIBUTE_OWNERSHIP.get()) {
            return;
        }
        // Drops from non-player breaks stay unattributed.
        if (!(event.getBreaker() instanceof ServerPlayer player)) {
            return; // no player breaker: no attributable owner
        }
        final UUID miner = player.getUUID();
        for (ItemEntity drop : event.getDrops()) {
            // Entries are not removed when the item is picked up or despawns; only eviction or
            // server stop drops them. A repeated id overwrites the breaker.
            OWNERS.put(drop.getId(), miner);
        }
    }

    /**
     * Whether {@code player} owns {@code item} — by the item's target, its
     * owner, or a recent block-break attribution. Called from the per-player
     * broadcast loop.
     */
    public static boolean belongsTo(ItemEntity item, ServerPlayer player) {
        final UUID id = player.getUUID();
        // Checked in order: target, then owner, then block-break map; a null target never equals
        // the uuid.
        if (id.equals(item.getTarget())) {
            return true;
        }
        final Entity thrower = item.getOwner();
        if (thrower != null && id.equals(thrower.getUUID())) {
            return true;
        }
        // Unknown ids give null, which reads as not mine.
        return id.equals(OWNERS.get(item.getId()));
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // The map is static and outlives a server in the same process; clearing keeps a later
        // server from matching stale ids.
        OWNERS.clear();
    }
}
