package com.selradex.immersivesmithing.client.presentation;

import com.selradex.immersivesmithing.client.work.SceneTools;
import com.selradex.immersivesmithing.client.work.WorkEffects;
import com.selradex.immersivesmithing.network.packet.SmithPosePacket;
import com.selradex.immersivesmithing.network.packet.WorkEventPacket;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.WorkEvents;
import com.selradex.immersivesmithing.work.presentation.EventLedger;

import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * One entry point for everything that happens around a station the local client
 * can see.
 */
public final class SmithingPresentation
{
	/** Events that name an object we have not loaded yet wait this long (one second). */
	public static final int PENDING_TICKS = 20;
	/** The pending queue is bounded; the oldest waiter gives way first. */
	public static final int PENDING_LIMIT = 32;
	/**
	 * A visual event that arrives this much game time after it happened is history,
	 * not a blow to replay.
	 */
	public static final int STALE_TICKS = 60;

	private enum Readiness { READY, WAIT, DROP }

	/**
	 * Remembers events already played or rejected, so a repeated copy is dropped at the gate and
	 * in the pending queue.
	 */
	private static final EventLedger LEDGER = new EventLedger(512);
	private record Pending(WorkEventPacket event, long until) {}

	private static final ArrayDeque<Pending> PENDING = new ArrayDeque<>();
	/**
	 * Client ticks counted here, not game time. Pending deadlines are measured against it, and it
	 * keeps counting while no level is loaded.
	 */
	private static long ticks;

	/** A visual event arrived. */
	public static void onWorkEvent(WorkEventPacket event)
	{
		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		// With no level or no local player the event is discarded outright, not queued.
		if (level == null || mc.f_91074_ == null)
			return;
		if (!event.valid())
			return;
		// A dimension mismatch is dropped silently, never deferred.
		if (!event.dimension().equals(level.m_46472_().m_135782_()))
			return;
		if (LEDGER.contains(event))
			return;

		switch (readiness(level, event))
		{
			case READY -> dispatch(level, event);
			case WAIT ->
			{
				// When full, the oldest waiter is evicted. The 33rd waiter pushes out the first.
				if (PENDING.size() >= PENDING_LIMIT)
					PENDING.removeFirst();
				// Removed only once until < ticks. Queued at tick 100, it is still retried at tick
				// 120 and forgotten at 121.
				PENDING.addLast(new Pending(event, ticks + PENDING_TICKS));
			}
			// A mismatched instance never revives. Record it so a duplicate is
			// dropped right here too.
			case DROP -> LEDGER.accept(event);
		}
	}

	/** Hands a received smith pose to {@link ActorPoses}. */
	public static void onSmithPose(SmithPosePacket packet)
	{
		ActorPoses.onHold(packet);
	}

	/**
	 * Once per client tick. Releases pending events whose object has since loaded,
	 * forgets the ones that waited too long, and refreshes actor poses.
	 */
	public static void tick()
	{
		ticks++;

		Minecraft mc = Minecraft.m_91087_();
		ClientLevel level = mc.f_91073_;
		// Without a level nothing can ever load, so every waiter is forgotten.
		if (level == null)
			PENDING.clear();
		else if (!PENDING.isEmpty())
		{
			Iterator<Pending> it = PENDING.iterator();
			while (it.hasNext())
			{
				Pending pending = it.next();
				WorkEventPacket event = pending.event;

				// The player may have changed dimension while this waited, or a later copy may
				// already have been played.
				if (!event.dimension().equals(level.m_46472_().m_135782_())
					|| pending.until < ticks
					|| LEDGER.contains(event))
				{
					it.remove();
					continue;
				}
				Readiness readiness = readiness(level, event);
				if (readiness == Readiness.WAIT)
					continue;

				it.remove();
				if (readiness == Readiness.READY)
					dispatch(level, event);
				else
					// A mismatched instance never revives; remember the rejection
					// so a duplicate dies at the gate.
					LEDGER.accept(event);
			}
		}

		// Poses refresh every tick, even with no level or an empty queue.
		ActorPoses.tick();
	}

	/**
	 * ticks is not rewound; deadlines are relative, so they stay consistent.
	 */
	public static void reset()
	{
		LEDGER.clear();
		PENDING.clear();
		ActorPoses.reset();
	}

	// ─── Introspection ───

	public static int pending()
	{
		return PENDING.size();
	}

	public static int remembered()
	{
		return LEDGER.size();
	}

	// ─── Internals ───

	/**
	 * An unloaded chunk or a station that is not there yet waits; a loaded station
	 * running a different instance drops the event.
	 */
	private static Readiness readiness(ClientLevel level, WorkEventPacket event)
	{
		// Not yet loaded clientside: wait for the chunk to arrive.
		if (!level.m_46749_(event.pos()))
			return Readiness.WAIT;
		BlockEntity be = level.m_7702_(event.pos());
		if (SmithingActionService.stationOf(be) == null)
			return Readiness.WAIT;
		return SmithingActionService.instanceOf(be) == event.instance()
			? Readiness.READY
			: Readiness.DROP;
	}

	private static void dispatch(ClientLevel level, WorkEventPacket event)
	{
		// accept returns false for an event already recorded, so a copy that was both queued and
		// delivered plays once.
		if (!LEDGER.accept(event))
			return;

		Minecraft mc = Minecraft.m_91087_();
		boolean mine = mc.f_91074_ != null && event.actorId() == mc.f_91074_.m_19879_();

		// Only these local event types correspond to a predicted scene.
		if (mine && (event.type() == WorkEvents.STRIKE || event.type() == WorkEvents.REFUSED))
			SceneTools.resolve(event.sequence());

		// This comes after resolving the prediction, so a late confirmation still settles the
		// local scene. In game ticks: an event at 1000 seen at 1061 is 61 old and skipped; at 1060
		// it still plays.
		long age = level.m_46467_() - event.gameTime();
		// Too old to replay.
		if (age > STALE_TICKS)
			return;

		@Nullable BlockEntity be = level.m_7702_(event.pos());
		// The body follows the event first; the returned delay is the contact
		// frame, which the effect is timed to.
		int contactDelay = ActorPoses.onEvent(event, level, be);
		WorkEffects.present(event, level, contactDelay);
	}

	private SmithingPresentation() {}
}
