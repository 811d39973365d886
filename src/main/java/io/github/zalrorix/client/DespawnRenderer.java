package io.github.zalrorix.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.zalrorix.DespawnConfig;
import io.github.zalrorix.core.DespawnMath;
import io.github.zalrorix.core.TextStyle;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

/**
 * The world-label renderer. Runs in two phases: {@code ExtractLevelRenderStateEvent} interpolates the
 * anchor positions, {@code SubmitCustomGeometryEvent} builds the camera-facing transform and submits the
 * text through the {@link SubmitNodeCollector}.
 */
final class DespawnRenderer {

	/** Base text scale in world units per font unit, before user scale and distance growth. */
	private static final float BASE_TEXT_SCALE = 0.025F;

	/** Distance at which a label is exactly {@code TEXT_SCALE} in size; farther labels grow to compensate. */
	private static final double SCALE_REFERENCE_DISTANCE = 8.0;
	/** Cap on the distance compensation. */
	private static final double MAX_SCALE_FACTOR = 4.0;

	/** Vertical distance between the lines of a grouped cell, in font units. */
	private static final float LINE_SPACING = 10.0F;

	/** Period the game time is wrapped to before it feeds the blink clock. */
	private static final int BLINK_PERIOD_TICKS = 1200;

	/** Partial tick of the current extraction, consumed by the matching submit call. */
	private static float partialTick;

	private DespawnRenderer() {
	}

	static void onExtract(ExtractLevelRenderStateEvent event) {
		// Kept static because onSubmit reads the value from the most recent extraction for its
		// blink clock.
		partialTick = event.getDeltaTracker().getGameTimeDeltaPartialTick(false);
		List<DespawnLabel> labels = LabelBuilder.labels();

		for (int i = 0; i < labels.size(); i++) {
			DespawnLabel label = labels.get(i);
			ItemEntity anchor = label.anchor;
			// text is null until prepareText has run, and a removed anchor has no position worth
			// drawing.
			if (anchor == null || anchor.isRemoved() || label.text == null) {
				label.renderable = false;
				continue;
			}

			// Interpolate between the previous and current tick positions; the label sits on top of the
			// bounding box.
			label.renderX = Mth.lerp(partialTick, anchor.xOld, anchor.getX());
			label.renderY = Mth.lerp(partialTick, anchor.yOld, anchor.getY()) + anchor.getBbHeight();
			label.renderZ = Mth.lerp(partialTick, anchor.zOld, anchor.getZ());
			label.renderable = true;
		}
	}

	static void onSubmit(SubmitCustomGeometryEvent event) {
		List<DespawnLabel> labels = LabelBuilder.labels();
		if (labels.isEmpty()) {
			return;
		}

		LevelRenderState levelState = event.getLevelRenderState();
		CameraRenderState camera = levelState.cameraRenderState;
		PoseStack pose = event.getPoseStack();
		SubmitNodeCollector collector = event.getSubmitNodeCollector();

		double cameraX = camera.pos.x();
		double cameraY = camera.pos.y();
		double cameraZ = camera.pos.z();

		boolean blink = DespawnConfig.BLINK_IN_DANGER.get();
		int dangerTicks = DespawnConfig.dangerTicks();
		TextStyle style = DespawnConfig.TEXT_STYLE.get();
		double userScale = DespawnConfig.TEXT_SCALE.get();
		double verticalOffset = DespawnConfig.VERTICAL_OFFSET.get();
		Font.DisplayMode displayMode = DespawnConfig.SEE_THROUGH_WALLS.get()
				? Font.DisplayMode.SEE_THROUGH : Font.DisplayMode.NORMAL;

		// Wrapping before the float division keeps precision as game time grows; 1200 ticks give
		// blinkSeconds in [0, 60).
		float blinkSeconds = ((levelState.gameTime % BLINK_PERIOD_TICKS) + partialTick) / DespawnMath.TICKS_PER_SECOND;

		for (int i = 0; i < labels.size(); i++) {
			DespawnLabel label = labels.get(i);
			if (!label.renderable) {
				continue;
			}

			// Coordinates are camera-relative because the pose is translated by the offset from
			// the camera, not by world position.
			double dx = label.renderX - cameraX;
			double dy = label.renderY - cameraY;
			double dz = label.renderZ - cameraZ;
			// Full distance to the camera, not the player, so the size compensation follows the
			// viewpoint.
			double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

			float growth = DespawnMath.distanceScale(distance, SCALE_REFERENCE_DISTANCE, MAX_SCALE_FACTOR);
			float scale = (float) (BASE_TEXT_SCALE * userScale * growth);
			float alpha = DespawnMath.pulseAlpha(label.remainingTicks, dangerTicks, blinkSeconds, blink);

			// Blinking is applied through the alpha of the text colour.
			int textColor = withAlpha(alpha, label.rgb);

			pose.pushPose();
			pose.translate(dx, dy + verticalOffset, dz);
			// Face the camera; y is flipped because text is laid out downward.
			pose.mulPose(camera.orientation);
			pose.scale(scale, -scale, scale);

			// Labels grouped in one cell stack upward, one line per index.
			float x = -label.width / 2.0F;
			// With y flipped by the scale, slot 2 at y = -20 font units draws two lines above slot
			// 0.
			float y = -label.stackIndex * LINE_SPACING;

			// Full-bright packed light.
			if (style == TextStyle.OUTLINE) {
				// Black outline around the text.
				int ring = withAlpha(alpha, 0x000000);
				collector.submitText(pose, x, y, label.text, false, displayMode, 0xF000F0,
						textColor, 0, ring);
			} else {
				// The shadow fades with the text, at a quarter of its alpha.
				int shadow = withAlpha(alpha * 0.25F, 0x000000);
				collector.submitText(pose, x, y, label.text, true, displayMode, 0xF000F0,
						textColor, shadow, 0);
			}

			pose.popPose();
		}
	}

	private static int withAlpha(float alpha, int rgb) {
		// Alpha is clamped and rounded to 0..255; 0.5 gives 128. Shifting 255 into the top byte
		// yields a negative int, which is the expected ARGB form.
		int a = Math.round(Mth.clamp(alpha, 0.0F, 1.0F) * 255.0F);
		return (a << 24) | (rgb & 0x00FFFFFF);
	}
}
