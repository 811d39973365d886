// Stand-in for Minecraft's server-side connection to one client: the channels that client registered.
package net.minecraft.server.network;

import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {

    private final Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Channel<?>> clientChannels;

    public ServerGamePacketListenerImpl(Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Channel<?>> clientChannels) {
        this.clientChannels = clientChannels;
    }

    /** Whether the client registered that channel, which only a client with the mod does. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return clientChannels.containsKey(type);
    }

    /** The client's codec and handler for the channel, or null. */
    public PayloadRegistrar.Channel<?> channel(CustomPacketPayload.Type<?> type) {
        return clientChannels.get(type);
    }
}
