package io.github.zalrorix.client;

import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * One despawn-timer label. Instances are pooled and reused across ticks to keep allocation low; the
 * text, width, and colour are rebuilt on every label rebuild.
 */
final class DespawnLabel {

	/** The item the label follows; also the source of the entity's previous/current interpolation state. */
	ItemEntity anchor;
	/** Prebuilt render text. Immutable, so safe to submit to the collector. */
	FormattedCharSequence text;
	/** Pixel width of {@link #text}, used for centring. */
	int width;
	/** Timer colour, without alpha. */
	int rgb;
	/**
	 * For a grouped label this is the soonest remaining time of any member, and exact is true only
	 * if every member was exact.
	 */
	int remainingTicks;
	boolean exact;
	int totalCount;
	/** Squared distance from the player to the anchor, measured at the last rebuild; used to sort the cap. */
	double distanceSq;

	/** Interpolated world position, refreshed by {@link DespawnRenderer} once per extraction. */
	double renderX;
	double renderY;
	double renderZ;
	/**
	 * Stays false until the next extraction, so a label rebuilt since the last extraction is
	 * skipped at submit.
	 */
	boolean renderable;

	ItemStack sample;

	/** Intrusive chain link for the cell grid; {@code null} at the end of a chain or when ungrouped. */
	DespawnLabel next;
	/** Vertical slot within a grouped cell; {@code 0} is the first label of the cell, drawn lowest. */
	int stackIndex;

	/**
	 * Clears the chain link and stack slot; the caller sets them afterwards when the label joins a
	 * cell.
	 */
	void reset(ItemEntity anchor, ItemStack sample, int totalCount, int remainingTicks, boolean exact,
			double distanceSq) {
		this.anchor = anchor;
		this.sample = sample;
		this.totalCount = totalCount;
		this.remainingTicks = remainingTicks;
		this.exact = exact;
		this.distanceSq = distanceSq;
		this.text = null;
		this.width = 0;
		this.rgb = 0xFFFFFF;
		this.renderable = false;
		this.next = null;
		this.stackIndex = 0;
	}
}
