// Stand-in for Minecraft's local player: the client's own player entity.
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {

    public LocalPlayer(ClientLevel level, UUID uuid) {
        super(level, 0.6F, 1.8F);
        setUUID(uuid);
    }
}
