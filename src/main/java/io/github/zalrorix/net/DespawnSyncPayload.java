package io.github.zalrorix.net;

import io.github.zalrorix.ZalroRix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Server → client batch of authoritative despawn times for item entities near the
 * receiving player. One custom payload on its own channel, registered
 * {@code optional()}; the server only sends it to clients that have the channel.
 *
 * <p>Remaining lifetime is sent relative (ticks-until-despawn) rather than as an
 * absolute timestamp so client/server tick clocks never need to line up.</p>
 */
public record DespawnSyncPayload(List<DespawnSyncPayload.Entry> entries) implements CustomPacketPayload {

    /** One item's authoritative reading.
     * @param entityId       the item's network entity id
     * @param remainingTicks ticks until despawn (from the item's {@code age}/{@code lifespan})
     * @param mine           whether the item belongs to the receiving player
     */
    public record Entry(int entityId, int remainingTicks, boolean mine) {
    }

    /**
     * Channel id; server and client must register the same id.
     */
    public static final Type<DespawnSyncPayload> TYPE = new Type<>(ZalroRix.id("item_despawn_sync"));

    /** Hard cap so a corrupt or hostile length prefix can't force a huge allocation. */
    private static final int MAX_ENTRIES = 4096;

    public static final StreamCodec<FriendlyByteBuf, DespawnSyncPayload> STREAM_CODEC =
            StreamCodec.of(DespawnSyncPayload::write, DespawnSyncPayload::read);

    private static void write(FriendlyByteBuf buf, DespawnSyncPayload payload) {
        final List<Entry> entries = payload.entries();
        // Wire layout: varint count, then per entry varint id, varint ticks, boolean. read must
        // consume fields in exactly this order.
        buf.writeVarInt(entries.size());
        for (Entry entry : entries) {
            buf.writeVarInt(entry.entityId());
            // Negatives are clamped to 0: the field is never negative on the wire, and a negative
            // varint would take five bytes.
            buf.writeVarInt(Math.max(entry.remainingTicks(), 0));
            buf.writeBoolean(entry.mine());
        }
    }

    private static DespawnSyncPayload read(FriendlyByteBuf buf) {
        final int size = buf.readVarInt();
        // Checked before allocating, so a bad count fails decoding instead of sizing the list.
        if (size < 0 || size > MAX_ENTRIES) {
            throw new IllegalArgumentException("Despawn sync payload declared " + size + " entries");
        }
        final List<Entry> entries = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so fields are read in the order write
            // emitted them.
            entries.add(new Entry(buf.readVarInt(), buf.readVarInt(), buf.readBoolean()));
        }
        return new DespawnSyncPayload(entries);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
