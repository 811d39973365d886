package io.github.zalrorix.server;

import io.github.zalrorix.DespawnServerConfig;
import io.github.zalrorix.core.DespawnMath;
import io.github.zalrorix.net.DespawnSyncPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Per-server-tick broadcaster: on the configured cadence, sends each connected
 * modded player an authoritative despawn reading for the item entities within the
 * configured radius of that player (nearest items win when over the cap).
 */
public final class DespawnBroadcaster {

    private DespawnBroadcaster() {
    }

    /**
     * One counter for the whole server, not per level or player; every eligible player is sent to
     * in the same tick.
     */
    private static int ticksSinceSend;

    public static void onServerTick(ServerTickEvent.Post event) {
        if (!DespawnServerConfig.SYNC_ENABLED.get()) {
            return;
        }
        // Pre-increment: with an interval of 20 a batch goes out every 20th tick, once per second;
        // 1 or less sends every tick.
        if (++ticksSinceSend < DespawnServerConfig.SYNC_INTERVAL_TICKS.get()) {
            return;
        }
        ticksSinceSend = 0;

        final MinecraftServer server = event.getServer();
        final double radius = DespawnServerConfig.SYNC_RADIUS.get();
        final int cap = DespawnServerConfig.MAX_ITEMS_PER_PLAYER.get();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only clients with this mod installed advertise the channel.
            if (!player.connection.hasChannel(DespawnSyncPayload.TYPE)) {
                continue;
            }
            sendTo(player, radius, cap);
        }
    }

    private static void sendTo(ServerPlayer player, double radius, int cap) {
        final Level level = player.level();
        // The scope is a box grown by radius on every side, so corner items can lie farther away
        // than radius.
        final AABB box = player.getBoundingBox().inflate(radius);

        List<ItemEntity> items = level.getEntitiesOfClass(
                ItemEntity.class, box, e -> !e.isRemoved() && !DespawnMath.neverDespawns(e.getAge()));
        if (items.isEmpty()) {
            // With nothing in range no packet is sent at all, not an empty batch.
            return;
        }

        // Keep the nearest items when the scope exceeds the per-player cap.
        if (items.size() > cap) {
            // Squared distance gives the same order without square roots; subList then keeps the
            // nearest cap items.
            items.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
            items = items.subList(0, cap);
        }

        final List<DespawnSyncPayload.Entry> entries = new ArrayList<>(items.size());
        for (ItemEntity item : items) {
            // Remaining is relative to this send tick, not an absolute time.
            final int remaining = DespawnMath.remainingFromAge(item.getAge(), item.lifespan);
            entries.add(new DespawnSyncPayload.Entry(item.getId(), remaining,
                    ItemOwnership.belongsTo(item, player)));
        }
        PacketDistributor.sendToPlayer(player, new DespawnSyncPayload(entries));
    }
}
