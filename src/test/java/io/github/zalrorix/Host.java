package io.github.zalrorix;

import io.github.zalrorix.client.DespawnClient;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import com.mojang.blaze3d.vertex.PoseStack;

/** The host's part for the tests: the mod joined to the stand-in game, a server and a client world. */
final class Host {

    static final RegisterPayloadHandlersEvent PAYLOADS = new RegisterPayloadHandlersEvent();
    static final RegisterKeyMappingsEvent KEYS = new RegisterKeyMappingsEvent();
    private static final Map<String, Item> ITEMS = new HashMap<>();
    /** One folder for the default configs: the loader writes the defaults there, and reading them back gives the same. */
    private static final Path DEFAULT_CONFIGS = tempDir();

    static {
        IEventBus modBus = BusBuilder.builder().build();
        new ZalroRix(modBus, new ModContainer(ZalroRix.MOD_ID, DEFAULT_CONFIGS));
        // As NeoForge does for an @EventBusSubscriber class: mod-bus events reach it on the mod bus, the rest on the game bus.
        modBus.register(DespawnClient.class);
        NeoForge.EVENT_BUS.register(DespawnClient.class);
        modBus.post(PAYLOADS);
        modBus.post(KEYS);
    }

    /** What the mod submitted for one label. */
    record Drawn(String text, float y, int color, boolean shadow, int shadowColor, int outlineColor,
            Font.DisplayMode mode) {
    }

    final MinecraftServer server = new MinecraftServer();
    final ServerLevel serverLevel = new ServerLevel();
    final ClientLevel clientLevel = new ClientLevel();
    final ServerPlayer player;
    final LocalPlayer localPlayer;
    private final List<ItemEntity> serverItems = new ArrayList<>();
    private final List<ItemEntity> clientItems = new ArrayList<>();
    private long gameTime;

    /** A world with one player at the origin; {@code modded} says whether the player's client has the mod. */
    Host(boolean modded) {
        reset();
        UUID id = UUID.randomUUID();
        player = new ServerPlayer(serverLevel, id);
        if (modded) {
            player.connection = new ServerGamePacketListenerImpl(PAYLOADS.channels());
        }
        server.getPlayerList().getPlayers().add(player);
        localPlayer = new LocalPlayer(clientLevel, id);
        Minecraft.getInstance().level = clientLevel;
        Minecraft.getInstance().player = localPlayer;
    }

    /** A dropped item of that server age, and the client's copy of it (same id, its own age from 0). */
    ItemEntity drop(ItemStack stack, double x, double y, double z, int age) {
        ItemEntity item = new ItemEntity(serverLevel, x, y, z, stack);
        item.setAge(age);
        serverLevel.addEntity(item);
        serverItems.add(item);
        ItemEntity copy = new ItemEntity(clientLevel, x, y, z, stack.copy());
        copy.setId(item.getId());
        clientLevel.addEntity(copy);
        clientItems.add(copy);
        return item;
    }

    /** A stack of the item registered under {@code id}. */
    static ItemStack stack(String id, int count) {
        return new ItemStack(ITEMS.computeIfAbsent(id, key -> Registry.register(BuiltInRegistries.ITEM,
                Identifier.fromNamespaceAndPath(key.split(":")[0], key.split(":")[1]), new Item())), count);
    }

    ItemEntity client(ItemEntity item) {
        return (ItemEntity) clientLevel.getEntity(item.getId());
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            serverItems.stream().filter(e -> !e.isRemoved()).forEach(ItemEntity::tick);
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            clientItems.stream().filter(e -> !e.isRemoved()).forEach(ItemEntity::tick);
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            gameTime++;
        }
    }

    /** One frame: extraction, then submission seen from the player's eyes. */
    List<Drawn> frame() {
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(runsNormally -> 0.0F));
        return submit();
    }

    List<Drawn> submit() {
        LevelRenderState state = new LevelRenderState();
        state.gameTime = gameTime;
        state.cameraRenderState.pos = new Vec3(localPlayer.getX(), localPlayer.getY() + 1.62, localPlayer.getZ());
        List<Drawn> drawn = new ArrayList<>();
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(),
                (pose, x, y, text, shadow, mode, light, color, shadowColor, outline) ->
                        drawn.add(new Drawn(text.text(), y, color, shadow, shadowColor, outline, mode))));
        return drawn;
    }

    List<String> texts() {
        return frame().stream().map(Drawn::text).toList();
    }

    /** Forgets what the last test left: the client's connection, the server, the configs and the sync cadence. */
    static void reset() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
        loadConfigs(DEFAULT_CONFIGS);
        // At an interval of one tick the broadcaster's counter comes back to zero on the next tick.
        DespawnServerConfig.SYNC_INTERVAL_TICKS.set(1);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(new MinecraftServer()));
        DespawnServerConfig.SYNC_INTERVAL_TICKS.set(DespawnServerConfig.SYNC_INTERVAL_TICKS.getDefault());
    }

    /** Loads both config files from {@code dir}, as the loader does; a folder without them gives every default. */
    static void loadConfigs(Path dir) {
        ModContainer container = new ModContainer(ZalroRix.MOD_ID, dir);
        container.registerConfig(ModConfig.Type.CLIENT, DespawnConfig.SPEC);
        container.registerConfig(ModConfig.Type.SERVER, DespawnServerConfig.SPEC);
    }

    static Path tempDir() {
        try {
            return Files.createTempDirectory("zalrorix");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
