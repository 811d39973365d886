package io.github.zalrorix;

import com.mojang.logging.LogUtils;

import io.github.zalrorix.net.DespawnNetwork;
import io.github.zalrorix.server.DespawnBroadcaster;
import io.github.zalrorix.server.ItemOwnership;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

/**
 * Shows how long each dropped item has left before the game deletes it.
 *
 * <p>A server running this mod periodically sends nearby players the real ages
 * of dropped items and attributes block drops to the player who broke them;
 * without it, the client falls back to its own estimate.
 */
@Mod(ZalroRix.MOD_ID)
public final class ZalroRix {

    public static final String MOD_ID = "zalrorix";

    public static final Logger LOGGER = LogUtils.getLogger();

    public ZalroRix(IEventBus modBus, ModContainer container) {
        // Payload registration is a mod-bus event, so it goes on the mod's own bus rather than on
        // the game bus.
        modBus.addListener(DespawnNetwork::onRegisterPayloads);

        // Server tick, block drops and server stop are game events, so they go on the global
        // NeoForge bus.
        NeoForge.EVENT_BUS.addListener(DespawnBroadcaster::onServerTick);
        NeoForge.EVENT_BUS.addListener(ItemOwnership::onBlockDrops);
        NeoForge.EVENT_BUS.addListener(ItemOwnership::onServerStopped);

        // Display options register as CLIENT and sync options as SERVER, so each side keeps its
        // own file.
        container.registerConfig(ModConfig.Type.CLIENT, DespawnConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, DespawnServerConfig.SPEC);
    }

    /** Convenience for building namespaced identifiers. */
    public static Identifier id(String path) {
        // For example, id("age") gives zalrorix:age.
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
