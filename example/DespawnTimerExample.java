/*
 * Runs one scripted session of the mod and prints what the player would see. It wires the mod and
 * its client listeners to the event buses and gives one modded player to both the server and the
 * client. It then drops item stacks and advances ticks, printing each label the mod submits. Every
 * drop goes through spawn, which adds a server entity and a client copy with the same id to two
 * lists. tick walks both lists and posts the server tick event before the client one, and frame
 * replays one extraction and one submission from the player's eyes.
 */
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zalrorix.ZalroRix;
import io.github.zalrorix.client.DespawnClient;
import io.github.zalrorix.core.DespawnMath;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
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
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.joml.Vector3f;

/** The host's part: loads the mod into the stand-in game, drops some items and prints what the player would see. */
public final class DespawnTimerExample {

    private static final MinecraftServer SERVER = new MinecraftServer();
    private static final ServerLevel SERVER_LEVEL = new ServerLevel();
    private static final ClientLevel CLIENT_LEVEL = new ClientLevel();
    /**
     * The tick loop walks these lists rather than the levels; each client entry shares its id with
     * the server entry added just before it.
     */
    private static final List<ItemEntity> SERVER_ITEMS = new ArrayList<>();
    private static final List<ItemEntity> CLIENT_ITEMS = new ArrayList<>();
    /**
     * Ticks advanced so far; frame copies it into every LevelRenderState it builds.
     */
    private static long gameTime;

    public static void main(String[] args) {
        // The loader's part: the mod bus, the mod, its client listeners, then the registration events.
        IEventBus modBus = BusBuilder.builder().build();
        // The container points the mod's config files at run/config, relative to the working
        // directory.
        new ZalroRix(modBus, new ModContainer(ZalroRix.MOD_ID, Path.of("run", "config")));
        // DespawnClient is registered on both buses so that it receives the mod-bus registration
        // events posted below as well as the game-bus tick and render events.
        modBus.register(DespawnClient.class);
        NeoForge.EVENT_BUS.register(DespawnClient.class);
        // post hands back the event it was given, so the payload channels and key mappings
        // registered during it can be read afterwards: the channels feed the player's connection
        // and the first mapping is the toggle key.
        RegisterPayloadHandlersEvent payloads = modBus.post(new RegisterPayloadHandlersEvent());
        RegisterKeyMappingsEvent keys = modBus.post(new RegisterKeyMappingsEvent());

        // A player at the origin whose client has the mod, on the server and as the client's own player.
        UUID id = UUID.randomUUID();
        ServerPlayer player = new ServerPlayer(SERVER_LEVEL, id);
        // A connection built from the registered channels marks this player as having the mod, as
        // Host does for a modded test player.
        player.connection = new ServerGamePacketListenerImpl(payloads.channels());
        SERVER.getPlayerList().getPlayers().add(player);
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.level = CLIENT_LEVEL;
        // The local player takes the server player's UUID, so both sides describe the same person.
        minecraft.player = new LocalPlayer(CLIENT_LEVEL, id);

        // item registers a fresh Item under the default namespace, so these stacks carry ids such
        // as minecraft:diamond.
        Item diamond = item("diamond");
        Item ironIngot = item("iron_ingot");
        Item cobblestone = item("cobblestone");
        // Three stacks of diamonds side by side, iron about to go, diamonds past maxDistance, iron that never goes.
        drop(new ItemStack(diamond, 3), 1.6, 0, 0, 1200);
        drop(new ItemStack(diamond, 5), 1.8, 0, 0.1, 1300);
        drop(new ItemStack(diamond, 8), 2.0, 0, 0.2, 1250);
        // Aged 5880, this iron has 120 ticks left against 6000, already under the 200 ticks at
        // which DespawnMath.format switches to seconds with tenths.
        drop(new ItemStack(ironIngot, 12), 0, 0, 3, 5880);
        drop(new ItemStack(diamond, 1), 30, 0, 0, 0);
        ItemEntity forever = new ItemEntity(SERVER_LEVEL, 0, 0, -3, new ItemStack(ironIngot, 1));
        // The lifetime is made unlimited before spawn, because spawn reads the server age to
        // decide whether the client copy gets the same treatment.
        forever.setUnlimitedLifetime();
        spawn(forever);
        // The player breaks a block of cobblestone, which drops two stones.
        List<ItemEntity> mined = List.of(
                new ItemEntity(SERVER_LEVEL, -3.0, 0, 1, new ItemStack(cobblestone, 1)),
                new ItemEntity(SERVER_LEVEL, -2.8, 0, 1.1, new ItemStack(cobblestone, 1)));
        // The drops event names the breaker and is posted before the two stones are added to
        // either level.
        NeoForge.EVENT_BUS.post(new BlockDropsEvent(mined, player));
        mined.forEach(DespawnTimerExample::spawn);

        // Frames print at ticks 1, 21, 41, 61 and 81 (tick % 20 == 1). The first comes before the
        // sync that the tests show arriving on the 20th tick, so its labels are estimates; each
        // later frame comes one tick after a 20-tick mark.
        for (int tick = 1; tick <= 100; tick++) {
            tick();
            if (tick % 20 == 1) {
                System.out.println("tick " + tick + ":");
                frame(minecraft);
            }
        }

        // The player binds the toggle key under Controls and presses it.
        InputConstants.Key h = new InputConstants.Key(InputConstants.Type.KEYSYM, 72);
        // The toggle mapping ignores the key until it is bound, so the key is set before it is
        // clicked. Each click is followed by a tick before the overlay message is read, as in the
        // tests.
        keys.getMappings().get(0).setKey(h);
        KeyMapping.click(h);
        tick();
        System.out.println("pressed the toggle key: \"" + minecraft.gui.hud.getOverlayMessage().getString() + "\"");
        frame(minecraft);
        KeyMapping.click(h);
        tick();
        System.out.println("pressed it again: \"" + minecraft.gui.hud.getOverlayMessage().getString() + "\"");
        frame(minecraft);

        // These are the same two posts Host.reset uses to clear the client session and the server
        // state.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    private static Item item(String name) {
        return Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(name), new Item());
    }

    private static void drop(ItemStack stack, double x, double y, double z, int age) {
        ItemEntity item = new ItemEntity(SERVER_LEVEL, x, y, z, stack);
        // The age is set before spawn because spawn checks it to mirror an unlimited lifetime onto
        // the copy.
        item.setAge(age);
        spawn(item);
    }

    /** Adds the item to the server, and a copy with the same id (its age counting from 0) to the client. */
    private static void spawn(ItemEntity item) {
        SERVER_LEVEL.addEntity(item);
        SERVER_ITEMS.add(item);
        // The stack is copied so that a change to the client's count leaves the server stack as it
        // was; a merge in the tests changes exactly that count.
        ItemEntity copy = new ItemEntity(CLIENT_LEVEL, item.getX(), item.getY(), item.getZ(), item.getItem().copy());
        copy.setId(item.getId());
        CLIENT_LEVEL.addEntity(copy);
        CLIENT_ITEMS.add(copy);
        // The copy's own age starts over, so an unlimited lifetime can only be read from the
        // server entity's age and then repeated on the copy.
        if (DespawnMath.neverDespawns(item.getAge())) {
            copy.setUnlimitedLifetime();
        }
    }

    private static void tick() {
        // Removed entities stay in the list but are skipped. The server side ticks and posts its
        // event before the client side, in the order of one game tick.
        SERVER_ITEMS.stream().filter(e -> !e.isRemoved()).forEach(ItemEntity::tick);
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(SERVER));
        CLIENT_ITEMS.stream().filter(e -> !e.isRemoved()).forEach(ItemEntity::tick);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        gameTime++;
    }

    /** One frame from the player's eyes, printing each label the mod submits. */
    private static void frame(Minecraft minecraft) {
        // Extraction runs first with a partial tick of 0; what it gathered is then submitted below
        // against a newly built render state.
        NeoForge.EVENT_BUS.post(new ExtractLevelRenderStateEvent(runsNormally -> 0.0F));
        LevelRenderState state = new LevelRenderState();
        state.gameTime = gameTime;
        // The camera sits 1.62 blocks above the player's feet, and the offsets printed below are
        // measured from it.
        state.cameraRenderState.pos = new Vec3(minecraft.player.getX(), minecraft.player.getY() + 1.62,
                minecraft.player.getZ());
        // A one-element array lets the lambda count submissions, because a local it captures must
        // stay effectively final.
        int[] count = {0};
        SubmitNodeCollector printer = (pose, x, y, text, shadow, mode, light, color, shadowColor, outline) -> {
            // Transforming (x, y, 0) by the pose matrix gives the text anchor's position relative
            // to the camera, printed as three signed offsets.
            Vector3f at = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
            // The colour is split into its low 24 bits, printed as hex, and its top byte divided
            // by 255 for alpha: 0x80FF0000 prints #FF0000 alpha 0.50. A false shadow flag prints
            // as outlined.
            System.out.printf(Locale.ROOT, "  %-12s #%06X alpha %.2f %s%s at %+.2f %+.2f %+.2f from the camera%n",
                    "\"" + text.text() + "\"", color & 0xFFFFFF, (color >>> 24) / 255.0,
                    shadow ? "shadowed" : "outlined", mode == Font.DisplayMode.SEE_THROUGH
                            ? ", through walls" : "", at.x, at.y, at.z);
            count[0]++;
        };
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(state, new PoseStack(), printer));
        if (count[0] == 0) {
            System.out.println("  (nothing drawn)");
        }
    }
}
