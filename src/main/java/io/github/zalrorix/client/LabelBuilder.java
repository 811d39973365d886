/*
 * Rebuilds the label list from scratch on every tick. It scans the rendered item entities near the
 * player and drops any that are out of range, empty, filtered out by the value or owner mode, or
 * without a timer reading. Equal stacks that land in the same player-relative grid cell are merged
 * into one label. When there are more labels than the cap allows, only the nearest are kept. Each
 * survivor then gets its text, width and colour. The list returned by labels() is the same
 * instance the renderer reads, refilled in place from a label pool that grows but never shrinks.
 */
package io.github.zalrorix.client;

import io.github.zalrorix.DespawnConfig;
import io.github.zalrorix.core.DespawnMath;
import io.github.zalrorix.core.FilterMode;
import io.github.zalrorix.core.OwnerMode;
import io.github.zalrorix.core.TimerReading;
import io.github.zalrorix.core.ValueRules;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Collects, groups and precomputes the labels for the current tick.
 *
 * <p>Equal stacks in the same grid cell share one label. The active list, the cell grid and the label
 * instances are all recycled.
 */
final class LabelBuilder {

	/**
	 * The first pooledUsed entries are the labels in use this tick; the rest wait to be reused.
	 */
	private static final List<DespawnLabel> POOL = new ArrayList<>();
	private static final List<DespawnLabel> ACTIVE = new ArrayList<>();
	/**
	 * Maps a cell key to the head of that cell's chain, with members linked through
	 * DespawnLabel.next and the newest label at the head.
	 */
	private static final Long2ObjectMap<DespawnLabel> CELLS = new Long2ObjectOpenHashMap<>();
	private static final StringBuilder TEXT = new StringBuilder(16);

	/** Hoisted so the per-tick cap sort does not allocate a lambda. */
	private static final Comparator<DespawnLabel> NEAREST_FIRST = Comparator.comparingDouble(l -> l.distanceSq);

	private static int pooledUsed;

	private LabelBuilder() {
	}

	static List<DespawnLabel> labels() {
		return ACTIVE;
	}

	static void clear() {
		// Drops entity and stack references only from the labels used last tick, since every entry
		// past pooledUsed was already cleared.
		for (int i = 0; i < pooledUsed && i < POOL.size(); i++) {
			DespawnLabel label = POOL.get(i);
			label.anchor = null;
			label.sample = null;
			label.next = null;
		}
		ACTIVE.clear();
		CELLS.clear();
		pooledUsed = 0;
	}

	static void rebuild(Minecraft minecraft) {
		clear();

		ClientLevel level = minecraft.level;
		LocalPlayer player = minecraft.player;
		// Returning after clear() leaves the list empty, so the renderer draws nothing while
		// labels are disabled or hidden.
		if (level == null || player == null || !DespawnConfig.ENABLED.get() || !DespawnClient.visible()) {
			return;
		}

		double maxDistance = DespawnConfig.MAX_DISTANCE.get();
		// Range is checked on squared distances, so no square root is taken per entity.
		double maxDistanceSq = maxDistance * maxDistance;
		boolean allowEstimates = DespawnConfig.SHOW_ESTIMATES.get();
		boolean valuableOnly = DespawnConfig.FILTER_MODE.get() == FilterMode.VALUABLE;
		boolean mineOnly = DespawnConfig.OWNER_MODE.get() == OwnerMode.MINE_ONLY;
		double groupRadius = DespawnConfig.GROUP_RADIUS.get();
		int cap = DespawnConfig.MAX_LABELS.get();
		UUID localId = player.getUUID();
		double px = player.getX();
		double py = player.getY();
		double pz = player.getZ();

		for (Entity entity : level.entitiesForRendering()) {
			if (!(entity instanceof ItemEntity item) || item.isRemoved()) {
				continue;
			}

			// Range first: it rejects the bulk of entities and involves no registry work.
			double distanceSq = item.distanceToSqr(px, py, pz);
			if (distanceSq > maxDistanceSq) {
				continue;
			}

			ItemStack stack = item.getItem();
			if (stack.isEmpty()) {
				continue;
			}

			if (valuableOnly && !isValuable(stack)) {
				continue;
			}
			if (mineOnly && !DespawnTracker.isMine(item, localId)) {
				continue;
			}

			// Asked for last because a reading creates a tracker sample, so entities that were
			// filtered out do not use up tracking slots.
			TimerReading reading = DespawnTracker.reading(item, allowEstimates);
			if (!reading.present()) {
				continue;
			}

			accept(item, stack, stack.getCount(), reading, distanceSq, groupRadius, px, py, pz);
		}

		// Sorts nearest first and cuts the tail; for example, 30 labels with a cap of 20 keep the
		// 20 closest.
		if (ACTIVE.size() > cap) {
			ACTIVE.sort(NEAREST_FIRST);
			ACTIVE.subList(cap, ACTIVE.size()).clear();
		}

		prepareText(minecraft.font);
	}

	private static void accept(ItemEntity item, ItemStack stack, int count, TimerReading reading,
			double distanceSq, double groupRadius, double px, double py, double pz) {
		// A radius of zero or less turns grouping off: every item gets its own label at stack
		// index 0.
		if (groupRadius <= 0.0) {
			ACTIVE.add(obtain(item, stack, count, reading, distanceSq));
			return;
		}

		long key = cellKey(item, groupRadius, px, py, pz);
		DespawnLabel head = CELLS.get(key);

		int chainLength = 0;
		// chainLength counts the non-matching labels already in the cell; with two other kinds
		// present, a new kind gets index 2 and is drawn two lines up.
		for (DespawnLabel candidate = head; candidate != null; candidate = candidate.next) {
			// Only the same item with the same components shares a label.
			if (ItemStack.isSameItemSameComponents(candidate.sample, stack)) {
				// Counts add up, so stacks of 16 and 32 show a total of 48.
				candidate.totalCount += count;
				// Show the soonest despawn of the group.
				if (reading.remainingTicks() < candidate.remainingTicks) {
					candidate.remainingTicks = reading.remainingTicks();
				}
				// The group stays exact only while every member is exact, so a single estimate
				// makes it show '~'.
				candidate.exact &= reading.exact();
				if (distanceSq < candidate.distanceSq) {
					// Anchor the group at its closest member.
					candidate.anchor = item;
					candidate.distanceSq = distanceSq;
				}
				return;
			}
			chainLength++;
		}

		DespawnLabel label = obtain(item, stack, count, reading, distanceSq);
		label.stackIndex = chainLength;
		// Prepends the label, making it the new head of the cell's chain.
		label.next = head;
		CELLS.put(key, label);
		ACTIVE.add(label);
	}

	/** Packs player-relative cell coordinates into one long, 21 bits per axis. */
	private static long cellKey(ItemEntity item, double radius, double px, double py, double pz) {
		// Cells are measured from the player, so the grid moves with them. floor sends negatives
		// down: with a radius of 2, an offset of -0.5 falls in cell -1 and +0.5 in cell 0.
		long cx = (long) Math.floor((item.getX() - px) / radius);
		long cy = (long) Math.floor((item.getY() - py) / radius);
		long cz = (long) Math.floor((item.getZ() - pz) / radius);
		// Each axis is masked to 21 bits of two's complement, so cells from -1048576 to 1048575
		// per axis keep distinct keys.
		return ((cx & 0x1F_FFFFL) << 42) | ((cy & 0x1F_FFFFL) << 21) | (cz & 0x1F_FFFFL);
	}

	private static DespawnLabel obtain(ItemEntity item, ItemStack stack, int count, TimerReading reading,
			double distanceSq) {
		DespawnLabel label;
		// Reuses the next pooled instance when one is free; otherwise it allocates one and keeps
		// it in the pool for later ticks.
		if (pooledUsed < POOL.size()) {
			label = POOL.get(pooledUsed);
		} else {
			label = new DespawnLabel();
			POOL.add(label);
		}
		pooledUsed++;
		// reset also clears the text, the chain link and the stack index; accept sets the index
		// afterwards for grouped labels.
		label.reset(item, stack, count, reading.remainingTicks(), reading.exact(), distanceSq);
		return label;
	}

	/**
	 * Builds the text, width and colour of every active label. The formatted text is immutable, which
	 * makes it safe to hand to the custom-geometry collector.
	 */
	private static void prepareText(Font font) {
		boolean showCount = DespawnConfig.SHOW_STACK_COUNT.get();
		int warnTicks = DespawnConfig.warnTicks();
		int dangerTicks = DespawnConfig.dangerTicks();

		for (int i = 0; i < ACTIVE.size(); i++) {
			DespawnLabel label = ACTIVE.get(i);

			// One shared builder is reused for every label; its contents are copied into a String
			// before the next label overwrites them.
			TEXT.setLength(0);
			if (!label.exact) {
				TEXT.append('~');
			}
			TEXT.append(DespawnMath.format(label.remainingTicks));
			// The count is appended only for totals above one, after a '~' prefix when the reading
			// is not exact.
			if (showCount && label.totalCount > 1) {
				TEXT.append("  x").append(label.totalCount);
			}

			String rendered = TEXT.toString();
			label.text = FormattedCharSequence.forward(rendered, Style.EMPTY);
			label.width = font.width(rendered);
			// The colour is chosen from the remaining ticks measured against the configured
			// warning and danger thresholds.
			label.rgb = DespawnMath.colorFor(label.remainingTicks, warnTicks, dangerTicks);
		}
	}

	private static boolean isValuable(ItemStack stack) {
		// Passes the item's registry id as a string to ValueRules, along with the enchanted and
		// custom-name flags and the configured rules.
		String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
		return ValueRules.isValuable(
				id,
				stack.isEnchanted(),
				stack.has(DataComponents.CUSTOM_NAME),
				DespawnConfig.valuableItems(),
				DespawnConfig.ENCHANTED_IS_VALUABLE.get(),
				DespawnConfig.NAMED_IS_VALUABLE.get());
	}
}
