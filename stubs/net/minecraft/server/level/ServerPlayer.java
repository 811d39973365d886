// Stand-in for Minecraft's server-side player, with the connection to its client.
package net.minecraft.server.level;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {

    /** A client without the mod until the host connects one that registered its channels. */
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(Map.of());

    public ServerPlayer(ServerLevel level, UUID uuid) {
        super(level, 0.6F, 1.8F);
        setUUID(uuid);
    }
}
