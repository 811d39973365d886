// Stand-in for NeoForge's mod-bus event in which mods register their network channels.
package net.neoforged.neoforge.network.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {

    private final Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Channel<?>> channels = new LinkedHashMap<>();

    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(channels);
    }

    /** The channels registered, which a client with the mods advertises to the server. */
    public Map<CustomPacketPayload.Type<?>, PayloadRegistrar.Channel<?>> channels() {
        return channels;
    }
}
