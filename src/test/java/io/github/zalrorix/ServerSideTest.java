/*
 * Tests the server half of the mod: which items the periodic sync sends to each player with the
 * mod, the payload's wire format and count check, and how block drops are attributed to whoever
 * broke the block. Sync results are read on the client through exact, which asks DespawnTracker
 * for a reading of an item's client copy. Each test starts from a Host whose reset clears
 * ownership, the tracker and the broadcaster's counter, so the first sync falls on the 20th tick.
 */
package io.github.zalrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zalrorix.client.DespawnTracker;
import io.github.zalrorix.core.OwnerMode;
import io.github.zalrorix.net.DespawnSyncPayload;
import io.github.zalrorix.server.ItemOwnership;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

import org.junit.jupiter.api.Test;

class ServerSideTest {

    private static boolean exact(Host host, ItemEntity item) {
        // The tests count a present reading, requested with false, as an exact synced time.
        return DespawnTracker.reading(host.client(item), false).present();
    }

    @Test
    void syncSendsModdedPlayersTheNearestItemsInTheirBoxOnTheInterval() {
        Host host = new Host(true);
        // Sending to a client without the mod would fail in the distributor.
        host.server.getPlayerList().getPlayers().add(new ServerPlayer(host.serverLevel, UUID.randomUUID()));
        DespawnServerConfig.SYNC_RADIUS.set(8.0);
        List<ItemEntity> near = new ArrayList<>();
        for (int i = 1; i <= 16; i++) {
            // Sixteen stones spread from x 0.25 to 4.0, all nearer than the corner item.
            near.add(host.drop(Host.stack("minecraft:stone", 1), 0.25 * i, 0, 0, 1000));
        }
        // SYNC_RADIUS 8 gives a box reaching 8 blocks along each axis. The corner item at (7.5, 0,
        // 7.5) is 10.6 blocks away yet inside the box, while the one at x 12 is outside.
        ItemEntity corner = host.drop(Host.stack("minecraft:stone", 1), 7.5, 0, 7.5, 1000);
        ItemEntity outside = host.drop(Host.stack("minecraft:stone", 1), 12, 0, 0, 1000);
        // The client cannot tell that this one never despawns.
        ItemEntity forever = host.drop(Host.stack("minecraft:stone", 1), 0, 0, -2, 0);
        forever.setUnlimitedLifetime();

        // Nineteen ticks send nothing; the twentieth brings the first sync.
        host.tick(19);
        assertFalse(DespawnTracker.serverSyncActive());
        host.tick(1);
        assertTrue(exact(host, near.get(0)) && exact(host, corner));
        // The item at x 12 falls outside the box, and the unlimited-lifetime item is left out of
        // the sync.
        assertFalse(exact(host, outside) || exact(host, forever));

        DespawnServerConfig.MAX_ITEMS_PER_PLAYER.set(16);
        // With a cap of 16 per player, and the client's readings cleared by logging out, the next
        // sync keeps the 16 nearest stones and drops the corner item, the farthest at 10.6 blocks.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        host.tick(20);
        assertTrue(near.stream().allMatch(item -> exact(host, item)));
        assertFalse(exact(host, corner));
    }

    @Test
    void payloadReadsBackWhatWasWrittenAndRefusesBadCounts() {
        // The second entry carries a large id and a negative time. The time reads back as 0, while
        // the id and the flag survive.
        List<DespawnSyncPayload.Entry> entries = List.of(new DespawnSyncPayload.Entry(5, 4800, true),
                new DespawnSyncPayload.Entry(300000, -7, false));
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        DespawnSyncPayload.STREAM_CODEC.encode(buffer, new DespawnSyncPayload(entries));
        assertEquals(List.of(entries.get(0), new DespawnSyncPayload.Entry(300000, 0, false)),
                DespawnSyncPayload.STREAM_CODEC.decode(buffer).entries());

        // Each buffer holds only the declared count, and both values fail the codec's size check.
        for (int count : new int[] {-1, 4097}) {
            FriendlyByteBuf bad = new FriendlyByteBuf(Unpooled.buffer()).writeVarInt(count);
            assertTrue(assertThrows(IllegalArgumentException.class, () -> DespawnSyncPayload.STREAM_CODEC.decode(bad))
                    .getMessage().contains("declared " + count));
        }
    }

    @Test
    void blockDropsBelongToTheirBreakerAndClientsKnowTheirOwnThrows() {
        Host host = new Host(true);
        // In MINE_ONLY mode, labels are limited to items the client can link to its own player.
        DespawnConfig.OWNER_MODE.set(OwnerMode.MINE_ONLY);
        // This second breaker is never added to the server's player list.
        ServerPlayer other = new ServerPlayer(host.serverLevel, UUID.randomUUID());
        ItemEntity mined = host.drop(Host.stack("minecraft:stone", 2), 2, 0, 0, 0);
        ItemEntity othersMined = host.drop(Host.stack("minecraft:stone", 3), -2, 0, 0, 0);
        ItemEntity thrown = host.drop(Host.stack("minecraft:stone", 4), 0, 0, 2, 0);
        thrown.setThrower(host.player);
        host.client(thrown).setThrower(host.localPlayer);
        ItemEntity targeted = host.drop(Host.stack("minecraft:stone", 5), 0, 0, -2, 0);
        targeted.setTarget(host.player.getUUID());
        host.client(targeted).setTarget(host.player.getUUID());
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(List.of(mined), host.player));
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(List.of(othersMined), other));

        // Before the sync the client knows only what it threw or was aimed at; after it, also what it mined.
        host.tick(1);
        // The list is sorted because only membership matters: one tick in, the labels are the
        // thrown x4 and the targeted x5, both still estimates.
        assertEquals(List.of("~5:00  x4", "~5:00  x5"), host.texts().stream().sorted().toList());
        host.tick(19);
        // After the 20-tick sync the x2 stone mined by the host player joins them, while the x3
        // mined by the other player stays unlabelled.
        assertEquals(3, host.texts().size());
        assertFalse(ItemOwnership.belongsTo(mined, other) || ItemOwnership.belongsTo(othersMined, host.player));

        // Stopping the server forgets all attributions, and with ATTRIBUTE_OWNERSHIP off a new
        // drops event records none.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        assertFalse(ItemOwnership.belongsTo(mined, host.player));
        DespawnServerConfig.ATTRIBUTE_OWNERSHIP.set(false);
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(List.of(mined), host.player));
        assertFalse(ItemOwnership.belongsTo(mined, host.player));
    }
}
