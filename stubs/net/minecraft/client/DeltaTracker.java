// Stand-in for Minecraft's frame timer: how far the current frame lies between two game ticks.
package net.minecraft.client;

public interface DeltaTracker {

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
