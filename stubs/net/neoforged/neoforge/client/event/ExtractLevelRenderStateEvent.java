// Stand-in for NeoForge's event posted while a frame's level state is extracted.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

public class ExtractLevelRenderStateEvent extends Event {

    private final DeltaTracker deltaTracker;

    public ExtractLevelRenderStateEvent(DeltaTracker deltaTracker) {
        this.deltaTracker = deltaTracker;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }
}
