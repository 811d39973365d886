// Stand-in for NeoForge's packet distributor: encodes a payload, decodes it and hands it to the player's client.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliver(player, payload);
        for (CustomPacketPayload more : payloads) {
            deliver(player, more);
        }
    }

    private static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        PayloadRegistrar.Channel<?> channel = player.connection.channel(payload.type());
        if (channel == null) {
            throw new IllegalStateException("The client of " + player.getUUID() + " has no channel " + payload.type().id());
        }
        receive(channel, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(PayloadRegistrar.Channel<T> channel,
            CustomPacketPayload payload) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        channel.codec().encode(buffer, (T) payload);
        T received = channel.codec().decode(buffer);
        // The client's handler runs here at once, on the calling thread and with an empty context,
        // unlike NeoForge, which sends the encoded payload over the player's network connection.
        channel.handler().handle(received, new IPayloadContext() {
        });
    }
}
