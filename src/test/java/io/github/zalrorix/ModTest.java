/*
 * Checks the handover from estimate to exact time for a player whose client has the mod. One tick
 * in, the label is '~' plus 6000 minus the client copy's own age. After twenty ticks the server's
 * sync replaces it with the item's lifespan minus its server age.
 */
package io.github.zalrorix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.zalrorix.core.DespawnMath;

import java.util.List;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class ModTest {

    @Test
    void clientEstimatesUntilTheServerSendsTheRealAge() {
        Host host = new Host(true);
        ItemEntity item = host.drop(new ItemStack(new Item(), 1), 2, 0, 0, 1000);

        host.tick(1);
        assertEquals(List.of("~" + DespawnMath.format(6000 - host.client(item).getAge())), host.texts());

        host.tick(19);
        assertEquals(List.of(DespawnMath.format(item.lifespan - item.getAge())), host.texts());
    }
}
