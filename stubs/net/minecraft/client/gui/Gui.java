// Stand-in for Minecraft's in-game GUI: only the HUD.
package net.minecraft.client.gui;

public class Gui {

    public final Hud hud = new Hud();
}
