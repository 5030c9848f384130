package com.selradex.immersivesmithing.client.presentation;

import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side visual state attached to station block entities. Never saved: every
 * field here is derived from the last synced payload and a client game time.
 */
public final class StationVisuals
{
	/** Turn animation length. */
	public static final float FLIP_TICKS = 6F;

	/** Settle animation length. */
	public static final float FIT_TICKS = 6F;

	/** Hoist length once a piece leaves the water. */
	public static final float LIFT_TICKS = 7F;

	/**
	 * Per-station bookkeeping for the turn, settle and hoist animations.
	 */
	public static final class Visual
	{
		/**
		 * The piece the last flip was seen on, compared by stable id rather than
		 * identity so a reloaded copy of the same piece does not animate.
		 */
		@Nullable
		UUID piece;
		boolean flipped;
		/** Far in the past until a change is actually observed: a fresh visual never animates. */
		double flipAt = -1E9;

		/** Attachment count last seen; a rise starts the settle animation. */
		int attached;
		int fitIndex = -1;
		double fitAt = -1E9;

		/** The piece last seen in the water, kept so {@link #liftFromY} outlives it. */
		@Nullable
		WorkpieceData lastPiece;
		float lastY;

		double liftAt = -1E9;
		@Nullable
		WorkpieceData liftPiece;
		public float liftFromY;
	}

	/**
	 * Weak keys, so an entry goes once its block entity is no longer referenced elsewhere.
	 */
	private static final Map<BlockEntity, Visual> VISUALS = new WeakHashMap<>();

	private StationVisuals() {}

	/** Forget every station's visuals in one level, e.g. on world unload. */
	public static void forget(Level level)
	{
		// Removing from the key set removes the whole map entry.
		VISUALS.keySet().removeIf(be -> be.m_58904_() == level);
	}

	public static Visual of(BlockEntity be)
	{
		return VISUALS.computeIfAbsent(be, b -> new Visual());
	}

	/**
	 * Turn-progress (0 at flip start, 1 once settled) for the current piece and
	 * flip state, starting a new animation whenever an observed change toggles the
	 * flip. A changed piece merely syncs the baseline so its own turn is not
	 * mistaken for the new piece's.
	 */
	public static float flip(BlockEntity be, @Nullable WorkpieceData piece, boolean flipped, double now)
	{
		Visual v = of(be);
		UUID id = piece != null ? piece.id() : null;
		// Order matters: a toggle on the same piece starts the turn before the piece check below.
		// A new or absent piece instead resets the clock, which reads as settled.
		if (id != null && id.equals(v.piece) && flipped != v.flipped)
			v.flipAt = now;
		if (id == null || !id.equals(v.piece))
			v.flipAt = -1E9; // sync baseline; do not animate the change
		v.piece = id;
		v.flipped = flipped;
		// Flip seen at 100: at 103 this is 0.5, from 106 on it is 1.
		return progress(now - v.flipAt, FLIP_TICKS);
	}

	/**
	 * Settle-progress when this station's piece gained an attachment.
	 * {@code newestIndex} is the attachment that just landed.
	 */
	public static float fit(BlockEntity be, @Nullable WorkpieceData piece, int attached, int newestIndex, double now)
	{
		Visual v = of(be);
		UUID id = piece != null ? piece.id() : null;
		// Counts are compared only on the same piece, yet stored every call, so a new piece's
		// count becomes its own baseline.
		if (id != null && id.equals(v.piece) && attached > v.attached)
		{
			v.fitAt = now;
			v.fitIndex = newestIndex;
		}
		if (id == null || !id.equals(v.piece))
			v.fitIndex = -1;
		v.attached = attached;
		return progress(now - v.fitAt, FIT_TICKS);
	}

	/**
	 * The attachment that is settling, valid while {@link #fit} is still animating.
	 * Remembered rather than computed.
	 */
	public static int fitIndex(BlockEntity be)
	{
		return of(be).fitIndex;
	}

	/**
	 * The piece to hoist out of the water this frame, or {@code null} once the lift
	 * has finished. Remembers the height {@code y} the piece last rested at so the
	 * hoist starts from there.
	 */
	@Nullable
	public static WorkpieceData lift(BlockEntity be, @Nullable WorkpieceData inWater, float y, double now)
	{
		Visual v = of(be);
		if (inWater != null)
		{
			v.lastPiece = inWater;
			v.lastY = y;
			// It is in the water again, whatever a pending hoist owed it.
			v.liftPiece = null;
			return null;
		}
		// Just left the water: capture it once, against the clock that started here.
		if (v.lastPiece != null)
		{
			v.liftPiece = v.lastPiece;
			v.liftFromY = v.lastY;
			v.liftAt = now;
			v.lastPiece = null;
		}
		// After 7 ticks the hoist is over and null is returned from then on.
		if (v.liftPiece != null && now - v.liftAt >= LIFT_TICKS)
			v.liftPiece = null;
		return v.liftPiece;
	}

	/** Progress of the hoist {@link #lift} keeps alive, 0 at the surface, 1 out. */
	public static float liftProgress(BlockEntity be, double now)
	{
		return progress(now - of(be).liftAt, LIFT_TICKS);
	}

	/**
	 * Whether a hoist is playing. Creates no visual for a station not seen yet.
	 */
	public static boolean lifting(BlockEntity be, double now)
	{
		// get, not of, so a query never inserts an entry.
		Visual v = VISUALS.get(be);
		return v != null && v.liftPiece != null && now - v.liftAt < LIFT_TICKS;
	}

	private static float progress(double elapsed, float length)
	{
		// A negative elapsed or one past the length reads as finished. The -1E9 defaults therefore
		// always give 1.
		if (elapsed < 0 || elapsed >= length)
			return 1F;
		return (float) (elapsed / length);
	}

	/**
	 * Drops every station's visuals, e.g. on reconnect.
	 */
	public static void reset()
	{
		VISUALS.clear();
	}
}
