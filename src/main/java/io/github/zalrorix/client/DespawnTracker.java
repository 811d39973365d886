package io.github.zalrorix.client;

import io.github.zalrorix.core.DespawnMath;
import io.github.zalrorix.core.TimerReading;
import io.github.zalrorix.net.DespawnSyncPayload;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntIterator;

import java.util.UUID;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

/**
 * Client-side tracking of the remaining lifespan of item entities.
 *
 * <p>Source hierarchy:
 * <ol>
 *   <li>Server values from {@link DespawnSyncPayload} — exact, extrapolated by the client ticks elapsed
 *       since they arrived.</li>
 *   <li>A client-side estimate from the item's age, rebased when the stack grows through a merge.</li>
 * </ol>
 */
public final class DespawnTracker {

	/**
	 * exactTick of Long.MIN_VALUE means no current server value; any other value is the clientTick
	 * when it arrived.
	 */
	private static final class Sample {
		int exactRemaining;
		long exactTick = Long.MIN_VALUE;
		boolean mine;

		/**
		 * Age at the last detected merge; 0 means the estimate counts from the item's own age.
		 */
		int estimateBaseAge;
		/** Last observed stack size, used to detect merges locally. */
		int lastCount = -1;
	}

	private static final Int2ObjectMap<Sample> SAMPLES = new Int2ObjectOpenHashMap<>();
	private static final int PRUNE_INTERVAL_TICKS = 40;
	/** Upper bound on the number of tracked samples. */
	private static final int MAX_TRACKED = 4096;

	private static long clientTick;
	private static boolean serverSyncSeen;

	private DespawnTracker() {
	}

	public static void acceptSync(DespawnSyncPayload payload) {
		serverSyncSeen = true;
		for (DespawnSyncPayload.Entry entry : payload.entries()) {
			// Entries beyond the tracking ceiling are dropped, and those items keep using plain
			// estimates.
			Sample sample = sampleFor(entry.entityId());
			if (sample == null) {
				continue;
			}
			sample.exactRemaining = entry.remainingTicks();
			// Stamped with the client tick, so extrapolation counts client ticks elapsed since
			// arrival rather than server time.
			sample.exactTick = clientTick;
			sample.mine = entry.mine();
		}
	}

	/** Whether any sync payload has arrived since the last reset. */
	public static boolean serverSyncActive() {
		return serverSyncSeen;
	}

	public static void onClientTick(ClientLevel level) {
		clientTick++;
		// Every 40 ticks, samples whose entity id no longer resolves in the level are dropped.
		if (clientTick % PRUNE_INTERVAL_TICKS == 0) {
			prune(level);
		}
	}

	private static void prune(ClientLevel level) {
		IntIterator ids = SAMPLES.keySet().iterator();
		while (ids.hasNext()) {
			if (level.getEntity(ids.nextInt()) == null) {
				ids.remove();
			}
		}
	}

	public static void reset() {
		SAMPLES.clear();
		// clientTick is left running; only differences from exactTick are ever used.
		serverSyncSeen = false;
	}

	/**
	 * Returns the timer for {@code item}: the extrapolated server value when one is known, otherwise an
	 * estimate if allowed.
	 *
	 * @param allowEstimates whether a client-side estimate is acceptable where no server value exists yet
	 */
	public static TimerReading reading(ItemEntity item, boolean allowEstimates) {
		int clientAge = item.getAge();
		if (DespawnMath.neverDespawns(clientAge)) {
			return TimerReading.NONE;
		}

		int lifespan = lifespanOf(item);
		int count = item.getItem().getCount();
		Sample sample = sampleFor(item.getId());

		if (sample == null) {
			// Tracking ceiling reached: fall back to a plain age-based estimate.
			return allowEstimates
					? TimerReading.estimated(DespawnMath.remainingFromAge(clientAge, lifespan))
					: TimerReading.NONE;
		}

		// A grown stack means a merge: rebase the estimate on the current age and drop the stale server
		// value.
		if (sample.lastCount < 0) {
			sample.lastCount = count;
			sample.estimateBaseAge = 0;
		} else if (count > sample.lastCount) {
			sample.lastCount = count;
			sample.estimateBaseAge = clientAge;
			sample.exactTick = Long.MIN_VALUE;
		} else if (count < sample.lastCount) {
			sample.lastCount = count;
		}

		if (sample.exactTick != Long.MIN_VALUE) {
			long elapsedLong = clientTick - sample.exactTick;
			// clientTick never decreases, so elapsed is non-negative; the clamp only guards the
			// int cast.
			int elapsed = elapsedLong > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) elapsedLong;
			return TimerReading.exact(DespawnMath.extrapolate(sample.exactRemaining, elapsed));
		}

		if (!allowEstimates) {
			return TimerReading.NONE;
		}

		// Merged at age 2000 and now at age 2500, the estimate is computed for age 500 against the
		// lifespan.
		return TimerReading.estimated(DespawnMath.remainingFromAge(clientAge - sample.estimateBaseAge, lifespan));
	}

	/**
	 * Local-player ownership. A synced server value wins; otherwise the item's target and thrower are checked.
	 */
	public static boolean isMine(ItemEntity item, UUID localPlayerId) {
		Sample sample = SAMPLES.get(item.getId());
		// The server flag is used only while the exact value is current; after a merge clears it,
		// the local target and thrower checks decide.
		if (sample != null && sample.exactTick != Long.MIN_VALUE) {
			return sample.mine;
		}

		if (localPlayerId.equals(item.getTarget())) {
			return true;
		}
		Entity thrower = item.getOwner();
		return thrower != null && localPlayerId.equals(thrower.getUUID());
	}

	private static Sample sampleFor(int entityId) {
		Sample sample = SAMPLES.get(entityId);
		if (sample != null) {
			return sample;
		}
		if (SAMPLES.size() >= MAX_TRACKED) {
			return null;
		}
		sample = new Sample();
		SAMPLES.put(entityId, sample);
		return sample;
	}

	private static int lifespanOf(ItemEntity item) {
		int lifespan = item.lifespan;
		// Fall back to the vanilla 6000-tick lifespan when none is set.
		return lifespan > 0 ? lifespan : DespawnMath.VANILLA_LIFETIME_TICKS;
	}
}
