/*
 * Registers a client-only toggle key and drives the per-tick label pipeline. After each client
 * tick, queued key presses flip a static visibility flag. Then, when a level is loaded, the
 * tracker is advanced and the labels are rebuilt; when none is loaded, the labels are cleared.
 * Logging out resets the tracker and the labels so nothing carries over to the next session. The
 * two render events are passed straight to DespawnRenderer, which first interpolates positions
 * during extraction and then draws during submission.
 */
package io.github.zalrorix.client;

import com.mojang.blaze3d.platform.InputConstants;

import io.github.zalrorix.ZalroRix;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * Client-side wiring: client ticking, the HUD toggle key, world-state extraction, and custom-geometry
 * submission.
 */
@EventBusSubscriber(modid = ZalroRix.MOD_ID, value = Dist.CLIENT)
public final class DespawnClient {

	private static final KeyMapping.Category CATEGORY = new KeyMapping.Category(ZalroRix.id("hud"));
	/**
	 * Bound to no key by default (InputConstants.UNKNOWN), so the player must assign one before
	 * the toggle works.
	 */
	private static final KeyMapping TOGGLE_KEY = new KeyMapping(
			"key.zalrorix.toggle", InputConstants.Type.KEYSYM, InputConstants.UNKNOWN.getValue(), CATEGORY);

	/**
	 * Starts shown; only the tick handler flips it, and LabelBuilder.rebuild reads it through
	 * visible().
	 */
	private static boolean visible = true;

	private DespawnClient() {
	}

	/** The in-game toggle; the config file remains the primary switch via {@code enabled}. */
	static boolean visible() {
		return visible;
	}

	@SubscribeEvent
	public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
		event.registerCategory(CATEGORY);
		event.register(TOGGLE_KEY);
	}

	/**
	 * Handles the toggle key, then advances the tracker and rebuilds the labels for the current level.
	 */
	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft minecraft = Minecraft.getInstance();

		// Drains every press queued this tick, so two presses in one tick flip the flag twice and
		// leave it unchanged.
		while (TOGGLE_KEY.consumeClick()) {
			visible = !visible;
			if (minecraft.gui != null) {
				minecraft.gui.hud.setOverlayMessage(
						Component.translatable(visible ? "zalrorix.message.shown"
								: "zalrorix.message.hidden"), false);
			}
		}

		// Clearing here stops the renderer from drawing labels that still point at entities of a
		// level that is gone.
		if (minecraft.level == null) {
			LabelBuilder.clear();
			return;
		}

		// The tracker tick comes first because readings are extrapolated from its tick counter.
		DespawnTracker.onClientTick(minecraft.level);
		LabelBuilder.rebuild(minecraft);
	}

	@SubscribeEvent
	public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
		// Also clears the sync-seen flag, so the next server is treated as unsynced until its
		// first payload arrives.
		DespawnTracker.reset();
		LabelBuilder.clear();
	}

	@SubscribeEvent
	public static void onExtractLevelRenderState(ExtractLevelRenderStateEvent event) {
		DespawnRenderer.onExtract(event);
	}

	@SubscribeEvent
	public static void onSubmitCustomGeometry(SubmitCustomGeometryEvent event) {
		DespawnRenderer.onSubmit(event);
	}
}
