// Stand-in for Minecraft's HUD: keeps the last overlay message (the line above the hotbar).
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Hud {

    private Component overlayMessage;

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
    }

    public Component getOverlayMessage() {
        return overlayMessage;
    }
}
