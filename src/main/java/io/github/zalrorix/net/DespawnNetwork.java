package io.github.zalrorix.net;

import io.github.zalrorix.client.DespawnTracker;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Registers the despawn-sync payload and routes it to {@link DespawnTracker}. */
public final class DespawnNetwork {

    /**
     * Version negotiated for this channel; any change to the DespawnSyncPayload wire layout needs
     * a new value.
     */
    private static final String PROTOCOL_VERSION = "1";

    private DespawnNetwork() {
    }

    public static void onRegisterPayloads(RegisterPayloadHandlersEvent event) {
        // optional(): a client without this mod can still join a server that has it.
        final PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION).optional();
        // Registered for server-to-client only; the server never receives this payload.
        registrar.playToClient(DespawnSyncPayload.TYPE, DespawnSyncPayload.STREAM_CODEC, DespawnNetwork::handleSync);
    }

    private static void handleSync(DespawnSyncPayload payload, IPayloadContext context) {
        DespawnTracker.acceptSync(payload);
    }
}
