// Stand-in for Minecraft's extracted level render state: the game time and the camera.
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {

    public long gameTime;
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
