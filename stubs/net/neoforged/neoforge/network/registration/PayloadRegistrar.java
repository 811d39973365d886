// Stand-in for NeoForge's payload registrar: records each channel's codec and handler.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {

    private final Map<CustomPacketPayload.Type<?>, Channel<?>> channels;

    public PayloadRegistrar(Map<CustomPacketPayload.Type<?>, Channel<?>> channels) {
        this.channels = channels;
    }

    /** Lets a client without these channels join all the same. */
    public PayloadRegistrar optional() {
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        channels.put(type, new Channel<>(codec, handler));
        return this;
    }

    /** How a payload on one channel is written, read and handled. */
    public record Channel<T extends CustomPacketPayload>(StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler) {
    }
}
