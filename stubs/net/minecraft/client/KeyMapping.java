// Stand-in for Minecraft's key mapping: an action, the key bound to it and its queued presses.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;

public class KeyMapping {

    private static final List<KeyMapping> ALL = new ArrayList<>();

    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.key = new InputConstants.Key(type, keyCode);
        ALL.add(this);
    }

    /** Binds the mapping, as a player does under Controls. */
    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    /** A press of a physical key: queues a click on every mapping bound to it. */
    public static void click(InputConstants.Key key) {
        if (key.equals(InputConstants.UNKNOWN)) {
            return;
        }
        for (KeyMapping mapping : ALL) {
            if (mapping.key.equals(key)) {
                mapping.clickCount++;
            }
        }
    }

    /** Takes one queued press, if any. */
    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** A heading of the Controls screen. */
    public record Category(Identifier id) {
    }
}
