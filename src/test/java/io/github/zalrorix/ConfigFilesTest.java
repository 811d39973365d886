/*
 * Checks that values from config files on disk reach the mod. A valid maxDistance and the server's
 * sync switch take effect, while an invalid textScale falls back to its default, and the loader
 * writes the client file back with every section and its comments filled in.
 */
package io.github.zalrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.zalrorix.client.DespawnTracker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ConfigFilesTest {

    @Test
    void validValuesReachTheModAndInvalidOnesAreWrittenBackAsDefaults() throws IOException {
        Path dir = Host.tempDir();
        Path client = dir.resolve("zalrorix-client.toml");
        Files.writeString(client, "[display]\nmaxDistance = 8.0\ntextScale = 9.0\n");
        Files.writeString(dir.resolve("zalrorix-server.toml"), "[sync]\nenabled = false\n");
        Host host = new Host(true);
        // Loading happens after Host's constructor, whose reset loads the defaults.
        Host.loadConfigs(dir);
        host.drop(new ItemStack(new Item(), 1), 2, 0, 0, 1000);
        host.drop(new ItemStack(new Item(), 1), 12, 0, 0, 1000);

        host.tick(20);

        // The far item is cut by maxDistance 8, and with the sync off the near one stays an estimate.
        assertEquals(List.of("~4:59"), host.texts());
        assertFalse(DespawnTracker.serverSyncActive());
        assertEquals(1.0, DespawnConfig.TEXT_SCALE.get());
        String written = Files.readString(client);
        // The file on disk now holds the default 1.0 in place of 9.0 and keeps the valid 8.0.
        assertTrue(written.contains("textScale = 1.0") && written.contains("maxDistance = 8.0")
                && written.contains("[performance]") && written.contains("#Hard cap on countdowns"), written);
    }
}
