// Stand-in for Minecraft's dropped item: a stack that ages each tick and is deleted at its lifespan.
package net.minecraft.world.entity.item;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {

    /** The age that never changes: the item never despawns. */
    private static final int UNLIMITED_AGE = -32768;

    public int lifespan = 6000;
    private int age;
    private ItemStack item;
    private UUID target;
    private Entity thrower;

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        super(level, 0.25F, 0.25F);
        this.item = item;
        setPos(x, y, z);
        // Starts at rest: the previous tick's position is the current one.
        super.tick();
    }

    public int getAge() {
        return age;
    }

    /** Sets the age of an item that has lain for a while, as a save file would. */
    public void setAge(int age) {
        this.age = age;
    }

    public ItemStack getItem() {
        return item;
    }

    public UUID getTarget() {
        return target;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public Entity getOwner() {
        return thrower;
    }

    public void setThrower(Entity thrower) {
        this.thrower = thrower;
    }

    public void setUnlimitedLifetime() {
        age = UNLIMITED_AGE;
    }

    /** Ages the item by one tick; on the server it is deleted once its age reaches its lifespan. */
    @Override
    public void tick() {
        super.tick();
        if (age != UNLIMITED_AGE) {
            age++;
        }
        if (!level().isClientSide() && age >= lifespan) {
            discard();
        }
    }
}
