/*
 * Tests the client half of the mod on a Host world. It covers tracker countdowns for synced and
 * estimated times, label grouping, caps and filters, the toggle key, and how colour, shadow,
 * outline and wall mode follow the config. Each test builds a new Host, whose constructor resets
 * configs and session state, then drops items, advances ticks and reads one frame's labels as
 * texts or Drawn records. A leading '~' marks an estimate and '  xN' a count above one, with
 * twenty ticks to the second.
 */
package io.github.zalrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.zalrorix.client.DespawnTracker;
import io.github.zalrorix.core.TextStyle;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.junit.jupiter.api.Test;

class ClientSideTest {

    @Test
    void trackerCountsDownByClientTicksAndRebasesOnAMerge() {
        Host host = new Host(true);
        ItemEntity item = host.drop(Host.stack("minecraft:stone", 1), 2, 0, 0, 1000);
        // Twenty ticks bring the first sync. With sync off afterwards, the received value keeps
        // counting down on client ticks: age 1000 plus 120 ticks leaves 4880 ticks, 244 seconds,
        // shown as 4:04 without '~'.
        host.tick(20);
        DespawnServerConfig.SYNC_ENABLED.set(false);
        host.tick(100);
        assertEquals(List.of("4:04"), host.texts());

        // A merge grows the client's stack: the server value goes and the estimate counts from now.
        host.client(item).getItem().setCount(5);
        host.tick(1);
        // One tick after the merge the rebased estimate is 5999 ticks, 299.95 seconds, which
        // format rounds up to 5:00.
        assertEquals(List.of("~5:00  x5"), host.texts());
        // Hiding estimates removes this label entirely, since the merge left it no server value.
        DespawnConfig.SHOW_ESTIMATES.set(false);
        host.tick(1);
        assertEquals(List.of(), host.texts());

        DespawnConfig.SHOW_ESTIMATES.set(true);
        // Logging out also drops the rebase. The estimate now counts from the client copy's own
        // age of 123 ticks: 6000 - 123 = 5877 ticks, 293.85 seconds, shown as ~4:54.
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        host.tick(1);
        assertEquals(List.of("~4:54  x5"), host.texts());
        assertFalse(DespawnTracker.serverSyncActive());
    }

    @Test
    void labelsGroupEqualStacksPerCellAndKeepTheNearestUnderTheCap() {
        Host host = new Host(true);
        // The stone at x 30 is never labelled. The x1 stone and the dirt arrive after the 20-tick
        // sync, so they stay estimates.
        host.drop(Host.stack("minecraft:stone", 2), 1.9, 0, 0, 0);
        host.drop(Host.stack("minecraft:stone", 3), 1.8, 0, 0, 1000);
        host.drop(Host.stack("minecraft:stone", 1), 30, 0, 0, 1000);
        host.tick(20);
        host.drop(Host.stack("minecraft:stone", 1), 1.7, 0, 0, 0);
        host.drop(Host.stack("minecraft:dirt", 1), 1.6, 0, 0, 0);
        host.tick(1);

        // The stone pile shows its soonest time, its total count and '~' for its estimated member.
        List<Host.Drawn> drawn = host.frame();
        // The soonest time belongs to the synced x3 stone: age 1000 + 21 leaves 4979 ticks, 248.95
        // seconds, shown as 4:09. The counts add up to 2 + 3 + 1 = 6, and the dirt forms its own
        // label.
        assertEquals(List.of("~4:09  x6", "~5:00"), drawn.stream().map(Host.Drawn::text).toList());
        // The dirt label, which shares the spot, is placed at y -10, one step from the group's
        // label at y 0.
        assertEquals(-10.0F, drawn.get(1).y());

        DespawnConfig.GROUP_RADIUS.set(0.0);
        host.tick(1);
        // With a group radius of 0 each item gets its own label. The synced x2 stone, now age 22,
        // has 5978 ticks left, 298.9 seconds, shown as 4:59; the two late arrivals each read
        // ~5:00.
        assertEquals(List.of("4:59  x2", "4:09  x3", "~5:00", "~5:00"), host.texts());
        DespawnConfig.MAX_LABELS.set(1);
        host.tick(1);
        // A cap of one keeps the dirt at x 1.6, the item nearest the player, and with no neighbour
        // its label sits at y 0.
        assertEquals(List.of("~5:00"), host.texts());
        assertEquals(0.0F, host.frame().get(0).y());
    }

    @Test
    void valuableFilterFollowsTheRulesAndTheEnchantedAndNamedSwitches() throws IOException {
        Path dir = Host.tempDir();
        Files.writeString(dir.resolve("zalrorix-client.toml"),
                "[filter]\nmode = \"VALUABLE\"\nvaluableItems = [\"Diamond*\", \"*_ingot\"]\nnamedIsValuable = false\n");
        Host host = new Host(false);
        // The constructor's reset loads the default configs, so the test's file is loaded after it
        // and GROUP_RADIUS is set after that.
        Host.loadConfigs(dir);
        DespawnConfig.GROUP_RADIUS.set(0.0);
        host.drop(Host.stack("minecraft:diamond_sword", 2), 1, 0, 0, 0);
        host.drop(Host.stack("othermod:copper_ingot", 3), 2, 0, 0, 0);
        host.drop(Host.stack("othermod:diamond", 4), 3, 0, 0, 0);
        ItemStack enchanted = Host.stack("minecraft:dirt", 5);
        enchanted.set(DataComponents.ENCHANTMENTS, Map.of("minecraft:unbreaking", 1));
        host.drop(enchanted, 4, 0, 0, 0);
        ItemStack named = Host.stack("minecraft:dirt", 6);
        named.set(DataComponents.CUSTOM_NAME, Component.translatable("Keep"));
        host.drop(named, 5, 0, 0, 0);

        host.tick(1);
        // Under the written rules the sword, the copper ingot and the enchanted dirt get labels.
        // othermod:diamond x4 and the named dirt x6 get none, the named dirt because
        // namedIsValuable is false.
        assertEquals(List.of("~5:00  x2", "~5:00  x3", "~5:00  x5"), host.texts());
        DespawnConfig.ENCHANTED_IS_VALUABLE.set(false);
        DespawnConfig.NAMED_IS_VALUABLE.set(true);
        host.tick(1);
        // Flipping both switches swaps the dirt stacks: the enchanted x5 drops out and the named
        // x6 appears, while the rule-matched stacks stay.
        assertEquals(List.of("~5:00  x2", "~5:00  x3", "~5:00  x6"), host.texts());
    }

    @Test
    void toggleKeyHidesTheLabelsOnlyOnceBound() {
        Host host = new Host(false);
        host.drop(Host.stack("minecraft:stone", 1), 2, 0, 0, 0);
        KeyMapping toggle = Host.KEYS.getMappings().get(0);
        InputConstants.Key h = new InputConstants.Key(InputConstants.Type.KEYSYM, 72);

        // While the mapping is unbound the click is ignored and the label stays.
        KeyMapping.click(h);
        host.tick(1);
        assertEquals(1, host.texts().size());

        // Once the key is bound, one click hides the labels by the next tick and sets the overlay
        // message to its untranslated key.
        toggle.setKey(h);
        KeyMapping.click(h);
        host.tick(1);
        assertEquals(List.of(), host.texts());
        assertEquals("zalrorix.message.hidden", Minecraft.getInstance().gui.hud.getOverlayMessage().getString());
        // Two clicks before a single tick still leave the labels hidden.
        KeyMapping.click(h);
        KeyMapping.click(h);
        host.tick(1);
        assertEquals(List.of(), host.texts());

        KeyMapping.click(h);
        host.tick(1);
        // A further click shows them again, and unbinding the key afterwards does not hide them.
        toggle.setKey(InputConstants.UNKNOWN);
        assertEquals(1, host.texts().size());
    }

    @Test
    void drawingFollowsTheStyleWallsAndDangerSettings() {
        Host host = new Host(true);
        ItemEntity calm = host.drop(Host.stack("minecraft:stone", 1), -2, 0, 0, 0);
        // Aged 5900, this stone has 80 ticks, four seconds, left after the 20-tick sync; the stone
        // at x -2, aged 0, is the calm one.
        host.drop(Host.stack("minecraft:stone", 1), 2, 0, 0, 5900);
        host.tick(20);

        List<Host.Drawn> drawn = host.frame();
        Host.Drawn safe = drawn.get(0);
        Host.Drawn danger = drawn.get(1);
        // By default the calm label is opaque. The danger label has an alpha below 0xFF, and its
        // outline keeps that alpha with black RGB, with no shadow and normal depth.
        assertEquals(0xFF, safe.color() >>> 24);
        assertTrue(danger.color() >>> 24 < 0xFF);
        assertEquals(danger.color() & 0xFF000000, danger.outlineColor());
        assertFalse(danger.shadow() || danger.shadowColor() != 0 || danger.mode() != Font.DisplayMode.NORMAL);

        DespawnConfig.BLINK_IN_DANGER.set(false);
        DespawnConfig.TEXT_STYLE.set(TextStyle.SHADOW);
        DespawnConfig.SEE_THROUGH_WALLS.set(true);
        // Without blinking the danger label is opaque again. The shadow style gives a shadow
        // colour of 0x40000000 and no outline, and see-through changes the display mode.
        danger = host.frame().get(1);
        assertEquals(0xFF, danger.color() >>> 24);
        assertEquals(0x40000000, danger.shadowColor());
        assertTrue(danger.shadow() && danger.outlineColor() == 0 && danger.mode() == Font.DisplayMode.SEE_THROUGH);

        // A label rebuilt since the last extraction, or whose item is gone, is not drawn.
        host.tick(1);
        // submit skips extraction, so it checks what the previous frame's extraction left after
        // one more tick.
        assertEquals(List.of(), host.submit());
        host.client(calm).discard();
        // Discarding only the client copy is enough to drop its label from a fresh frame.
        assertEquals(1, host.frame().size());
    }
}
