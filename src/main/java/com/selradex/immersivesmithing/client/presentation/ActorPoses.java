package com.selradex.immersivesmithing.client.presentation;

import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.work.WorkTargets;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.network.packet.SmithPosePacket;
import com.selradex.immersivesmithing.network.packet.WorkEventPacket;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.WorkEvents;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side controller that decides which {@link SmithClip} each visible player should be playing, from work events,
 * station holds and loaded tongs, and hands it to the current {@link SmithPoseDriver}.
 */
public final class ActorPoses {

	/** Ticks by which a remote smith's clip is started ahead of its contact beat. */
	public static final int OBSERVER_LEAD = 2;

	// Distance within which a smith counts as standing at a station.
	private static final double WORK_RADIUS = 4.5;
	// Players farther than this from the camera have their poses stopped.
	private static final double PRESENT_RADIUS = 64.0;

	/**
	 * Never null: setDriver maps null to NONE, so callers need no null checks.
	 */
	private static SmithPoseDriver driver = SmithPoseDriver.NONE;

	/**
	 * Keyed by player UUID rather than entity, so holds survive the player's entity being replaced
	 * or leaving the level.
	 */
	private static final Map<UUID, Actor> ACTORS = new HashMap<>();
	// All actor state is dropped whenever the client level changes.
	@Nullable
	private static ClientLevel lastLevel;

	public static void setDriver(SmithPoseDriver backend) {
		driver = backend != null ? backend : SmithPoseDriver.NONE;
	}

	public static SmithPoseDriver driver() {
		return driver;
	}

	public static boolean owns(LivingEntity entity) {
		return driver.available() && driver.owns(entity);
	}

	/** Whether a driver is available and work animations are not disabled in the client config. */
	public static boolean enabled() {
		return driver.available()
			&& ClientConfig.get(ClientConfig.WORK_ANIMATIONS) != ClientConfig.WorkAnimations.DISABLED;
	}

	/**
	 * Starts the one-shot clip that matches a work event.
	 *
	 * @return extra ticks to delay the event's effects for a remote smith; 0 for the local player or when no clip plays.
	 */
	public static int onEvent(WorkEventPacket event, ClientLevel level, @Nullable BlockEntity be) {
		// Events without an actor, or arriving while animations are off, play nothing and add no
		// delay.
		if (!enabled() || event.actor() == null) {
			return 0;
		}
		Player player = level.m_46003_(event.actor());
		if (!(player instanceof AbstractClientPlayer smith) || !smith.m_6084_()) {
			return 0;
		}
		var mc = Minecraft.m_91087_();
		boolean mine = smith == mc.f_91074_;
		WorkLeases.Station kind = SmithingActionService.stationOf(be);
		SmithClip clip = clipFor(event, kind, mine);
		if (clip == null) {
			return 0;
		}
		InteractionHand hand = WorkEvents.hand(event.hand());
		// Two-handed clips, and events with no hand, use smith.m_5737_() instead of the event's
		// hand.
		HumanoidArm arm = clip.twoHanded || hand == null ? smith.m_5737_() : WorkEvents.arm(smith, hand);
		Vec3 target = contactPoint(level, event, be);
		// Remote smiths start part-way into the clip so the contact lands shortly after the event arrives.
		float offset = mine || clip.contact == 0 ? 0f : Math.max(0, clip.contact - OBSERVER_LEAD);
		var actor = ACTORS.computeIfAbsent(smith.m_20148_(), id -> new Actor());
		// Replaces any earlier one-shot. The event position becomes the station the smith must
		// stay near.
		actor.shot = new Shot(clip, arm, level.m_46467_(), offset, target, event.pos().m_7949_());
		apply(smith, actor, level);
		// Example: contact 10 and lead 2 give offset 8, so effects wait 2 ticks. With contact 1,
		// offset is 0 and the wait is 1 tick.
		return mine ? 0 : (int) Math.max(0f, clip.contact - offset);
	}

	/** Records, or clears for a negative station, the station a smith is holding at. */
	public static void onHold(SmithPosePacket packet) {
		if (!packet.valid()) {
			return;
		}
		var actor = ACTORS.computeIfAbsent(packet.actor(), id -> new Actor());
		// A negative station clears the hold. Any other value is an index into
		// WorkLeases.Station.values().
		actor.hold = packet.station() < 0 ? null : new Hold(
			packet.dimension(), packet.pos().m_7949_(), packet.instance(), WorkLeases.Station.values()[packet.station()], packet.since());
	}

	/**
	 * Per client tick: drops all state on a level change, re-asserts poses for players near the camera, and forgets
	 * players that have left the level unless they still hold a station.
	 */
	public static void tick() {
		var mc = Minecraft.m_91087_();
		var level = mc.f_91073_;
		// A level change drops every actor, holds included.
		if (level != lastLevel) {
			ACTORS.clear();
			lastLevel = level;
		}
		if (level == null || mc.f_91074_ == null) {
			return;
		}
		boolean live = enabled();
		Vec3 camera = mc.f_91063_.m_109153_().m_90583_();
		for (AbstractClientPlayer player : level.m_6907_()) {
			var actor = ACTORS.get(player.m_20148_());
			if (actor == null) {
				// Players without state get one only while animations are on and they may work.
				if (!live || !mayWork(player)) {
					continue;
				}
				actor = new Actor();
				ACTORS.put(player.m_20148_(), actor);
			}
			// A new entity for the same player starts without a playing clip.
			if (actor.entityId != player.m_19879_()) {
				actor.entityId = player.m_19879_();
				actor.playing = null;
				actor.playingArm = null;
			}
			// Squared distance against 64 * 64 = 4096, with no square root.
			if (!live || player.m_20182_().m_82557_(camera) > PRESENT_RADIUS * PRESENT_RADIUS) {
				stop(player, actor, SmithClip.FADE_OUT);
				continue;
			}
			apply(player, actor, level);
		}
		// Second pass: actors whose player is gone from the level lose their clip state.
		Iterator<Map.Entry<UUID, Actor>> it = ACTORS.entrySet().iterator();
		while (it.hasNext()) {
			var entry = it.next();
			if (level.m_46003_(entry.getKey()) != null) {
				continue;
			}
			var actor = entry.getValue();
			actor.shot = null;
			actor.playing = null;
			// -1 forces the entity-id reset above if the player comes back.
			actor.entityId = -1;
			// Actors with a hold are kept, so a returning smith resumes the station pose.
			if (actor.hold == null) {
				it.remove();
			}
		}
	}

	/** Stops every playing clip at once and clears all actor state. */
	public static void reset() {
		var mc = Minecraft.m_91087_();
		if (mc.f_91073_ != null) {
			for (AbstractClientPlayer player : mc.f_91073_.m_6907_()) {
				var actor = ACTORS.get(player.m_20148_());
				if (actor != null && actor.playing != null) {
					// Only players with a clip playing are stopped, and with no fade.
					driver.stop(player, SmithClip.FADE_NOW);
				}
			}
		}
		ACTORS.clear();
		// The next tick sees a level change and records the current level.
		lastLevel = null;
	}

	/** Drops the player's one-shot clip and stops the pose without a fade. */
	public static void clearNow(@Nullable AbstractClientPlayer player) {
		if (player == null) {
			return;
		}
		var actor = ACTORS.get(player.m_20148_());
		if (actor == null) {
			return;
		}
		actor.shot = null;
		stop(player, actor, SmithClip.FADE_NOW);
	}

	/**
	 * Whether empty tongs in the given arm count as held by a trough station: the player is quenching there, or the
	 * trough is lifting a piece.
	 */
	public static boolean stationHoldsTool(LivingEntity entity, ItemStack stack, HumanoidArm arm) {
		// Only empty tongs, and only for players.
		if (!(stack.m_41720_() instanceof SmithingTongsItem) || WorkpieceCodec.isHolding(stack)
			|| !(entity instanceof Player player)) {
			return false;
		}
		var actor = ACTORS.get(player.m_20148_());
		var hold = actor != null ? actor.hold : null;
		// The hold must be at a trough in the entity's current dimension.
		if (hold == null || hold.kind != WorkLeases.Station.TROUGH
			|| !hold.dimension.equals(entity.m_9236_().m_46472_().m_135782_())) {
			return false;
		}
		// The position must be loaded before its block entity is looked up.
		if (!entity.m_9236_().m_46749_(hold.pos) || !(entity.m_9236_().m_7702_(hold.pos) instanceof SmithsTroughBlockEntity trough)) {
			return false;
		}
		// && binds tighter than ||: either this player is quenching a piece, or the trough is
		// lifting.
		boolean tongs = player.m_20148_().equals(trough.quencher()) && trough.quenchPiece() != null
			|| StationVisuals.lifting(trough, PresentationClock.ticks(entity.m_9236_(), Minecraft.m_91087_().m_91296_()));
		// The tongs must also be in the arm being asked about.
		return tongs && WorkEvents.arm(player, WorkEvents.tongsHand(player)) == arm;
	}

	/** The clip currently asserted for the player, if any. */
	@Nullable
	public static SmithClip playing(Player player) {
		var actor = ACTORS.get(player.m_20148_());
		return actor != null ? actor.playing : null;
	}

	/** Picks the active one-shot or the sustained clip and tells the driver, unless it is already playing. */
	private static void apply(AbstractClientPlayer player, Actor actor, ClientLevel level) {
		// Players who may not work lose their one-shot and stop without a fade.
		if (!mayWork(player)) {
			actor.shot = null;
			stop(player, actor, SmithClip.FADE_NOW);
			return;
		}
		long now = level.m_46467_();
		var shot = actor.shot;
		// A one-shot ends when its clip runs out or the smith walks away from its station.
		if (shot != null && (now - shot.start + shot.offset >= shot.clip.length - 1 || !near(player, shot.station))) {
			shot = null;
			actor.shot = null;
		}
		SmithClip clip;
		HumanoidArm arm;
		float offset;
		Vec3 target;
		long start;
		if (shot != null) {
			clip = shot.clip;
			arm = shot.arm;
			offset = shot.offset;
			target = shot.target();
			start = shot.start;
		} else {
			var sustain = sustained(player, actor, level);
			boolean grinding = sustain != null && sustain.clip == SmithClip.GRIND_LOOP;
			boolean wasGrinding = actor.playing == SmithClip.GRIND_LOOP || actor.playing == SmithClip.GRIND_ENTER;
			if (grinding && !wasGrinding) {
				// Entering the grind plays the enter clip first.
				actor.shot = new Shot(SmithClip.GRIND_ENTER, sustain.arm, now, 0f, sustain.target(), player.m_20183_());
				// The shot set above is taken by the one-shot branch on re-entry.
				apply(player, actor, level);
				return;
			}
			if (!grinding && actor.playing == SmithClip.GRIND_LOOP) {
				// Leaving the grind plays the exit clip.
				actor.shot = new Shot(SmithClip.GRIND_EXIT, actor.playingArm != null ? actor.playingArm : player.m_5737_(),
					now, 0f, null, player.m_20183_());
				apply(player, actor, level);
				return;
			}
			if (sustain == null) {
				stop(player, actor, SmithClip.FADE_OUT);
				return;
			}
			clip = sustain.clip;
			arm = sustain.arm;
			target = sustain.target();
			start = now;
			// Loops resume at the sustained phase instead of restarting.
			offset = clip.loop ? Math.floorMod(sustain.phase, clip.length) : 0f;
		}
		boolean reduced = ClientConfig.reducedWorkAnimations();
		// Sustained clips set start to now on every tick, so loops ignore start. A one-shot with a
		// new start is played again even if it is the same clip.
		boolean same = clip == actor.playing && arm == actor.playingArm && reduced == actor.playingReduced
			&& (clip.loop || start == actor.playingStart);
		if (same) {
			return;
		}
		// Every clip change blends in over 3 ticks.
		driver.play(player, clip, arm, offset, SmithClip.FADE_IN, reduced, target);
		actor.playing = clip;
		actor.playingArm = arm;
		actor.playingReduced = reduced;
		actor.playingStart = start;
	}

	/**
	 * What a smith is doing when no one-shot clip is playing.
	 *
	 * @param phase  ticks into the sustained activity, used to resume looping clips.
	 * @param target world position of the station focus, or null when there is none.
	 */
	private record Sustained(SmithClip clip, HumanoidArm arm, @Nullable Vec3 target, long phase) {
		@Nullable
		public Vec3 target() {
			return target;
		}
	}

	@Nullable
	private static Sustained sustained(AbstractClientPlayer player, Actor actor, ClientLevel level) {
		var hold = actor.hold;
		// A hold counts only in the same dimension and within WORK_RADIUS of its block.
		boolean holdHere = hold != null && hold.dimension.equals(level.m_46472_().m_135782_()) && near(player, hold.pos);
		if (holdHere && level.m_46749_(hold.pos)) {
			var be = level.m_7702_(hold.pos);
			// The block entity must still be the instance the hold was made at (0 matches any).
			if (SmithingActionService.instanceOf(be) == hold.instance || hold.instance == 0) {
				// Grinding applies only while this player is the grindstone's contact.
				if (be instanceof SmithsGrindstoneBlockEntity grindstone && player.m_20148_().equals(grindstone.contact())) {
					return new Sustained(SmithClip.GRIND_LOOP, player.m_5737_(),
						focus(level, hold.pos, StationLayout.WHEEL_CONTACT), grindstone.contactTicks());
				}
				if (be instanceof SmithsTroughBlockEntity trough
					&& (player.m_20148_().equals(trough.quencher()) && trough.quenchPiece() != null)) {
					return new Sustained(SmithClip.QUENCH_HOLD, WorkEvents.arm(player, WorkEvents.tongsHand(player)),
						focus(level, hold.pos, StationLayout.TROUGH_CENTER), trough.quenchPiece().process().quenchTicks);
				}
			}
		}
		// Carrying a workpiece in tongs ranks below station work but above a ready pose.
		var loaded = loadedTongs(player);
		if (loaded != null) {
			return new Sustained(SmithClip.CARRY, WorkEvents.arm(player, loaded), null, 0L);
		}
		// Ready-pose phase is the ticks since the hold began.
		if (holdHere) {
			InteractionHand hand = switch (hold.kind) {
				case ANVIL -> WorkEvents.hammerHand(player);
				case FORGE, TROUGH -> WorkEvents.tongsHand(player);
				case GRINDSTONE -> InteractionHand.MAIN_HAND;
			};
			Vec3 at = switch (hold.kind) {
				case ANVIL -> StationLayout.ANVIL_FOCUS;
				case TROUGH -> StationLayout.TROUGH_FOCUS;
				case FORGE -> StationLayout.FORGE_FOCUS;
				case GRINDSTONE -> StationLayout.GRINDSTONE_FOCUS;
			};
			return new Sustained(SmithClip.ready(hold.kind), WorkEvents.arm(player, hand),
				focus(level, hold.pos, at), level.m_46467_() - hold.since);
		}
		return null;
	}

	@Nullable
	private static InteractionHand loadedTongs(Player player) {
		// Main hand is checked before off hand; the first loaded tongs win.
		for (InteractionHand hand : InteractionHand.values()) {
			ItemStack stack = player.m_21120_(hand);
			if (stack.m_41720_() instanceof SmithingTongsItem && WorkpieceCodec.isHolding(stack)) {
				return hand;
			}
		}
		return null;
	}

	private static boolean mayWork(Player player) {
		return player.m_6084_() && !player.m_5833_() && !player.m_5803_() && !player.m_20159_()
			&& !player.m_6069_() && !player.m_21255_() && !player.m_20145_();
	}

	private static boolean near(Player player, BlockPos pos) {
		// Measured to the block centre; 4.5 squared is 20.25.
		return player.m_20182_().m_82557_(Vec3.m_82512_(pos)) <= WORK_RADIUS * WORK_RADIUS;
	}

	/** Stops the playing clip, if any, fading out over the given ticks. */
	private static void stop(AbstractClientPlayer player, Actor actor, int fadeTicks) {
		if (actor.playing == null) {
			return;
		}
		driver.stop(player, fadeTicks);
		actor.playing = null;
		actor.playingArm = null;
		// Long.MIN_VALUE makes the next one-shot compare as different.
		actor.playingStart = Long.MIN_VALUE;
	}

	private static Vec3 focus(ClientLevel level, BlockPos pos, Vec3 local) {
		return StationLayout.toWorld(pos, WorkTargets.facing(level, pos), local);
	}

	@Nullable
	private static Vec3 contactPoint(ClientLevel level, WorkEventPacket event, @Nullable BlockEntity be) {
		// Without a block entity there is no aim point.
		if (be == null) {
			return null;
		}
		Direction facing = WorkTargets.facing(level, event.pos());
		// Strikes aim at the anvil's work center; other events carry their own coordinates.
		if (event.type() == WorkEvents.STRIKE || event.type() == WorkEvents.REFUSED) {
			return StationLayout.toWorld(event.pos(), facing, StationLayout.ANVIL_WORK_CENTER);
		}
		return StationLayout.toWorld(event.pos(), facing, event.x(), event.y(), event.z());
	}

	@Nullable
	static SmithClip clipFor(WorkEventPacket event, @Nullable WorkLeases.Station kind, boolean mine) {
		// Unlisted types, such as GRIND and SHAPED, play no clip.
		return switch (event.type()) {
			// HEAVY_BIT of the data marks a heavy strike.
			case WorkEvents.STRIKE -> (event.data() & WorkEvents.HEAVY_BIT) != 0 ? SmithClip.STRIKE_HEAVY : SmithClip.STRIKE_LIGHT;
			// A refused strike is shown only to the local player.
			case WorkEvents.REFUSED -> mine ? SmithClip.REFUSE : null;
			case WorkEvents.PUMP -> SmithClip.BELLOWS_PUMP;
			case WorkEvents.TURN -> SmithClip.TURN_BILLET;
			case WorkEvents.DRAW -> SmithClip.DRAW;
			case WorkEvents.PLACE -> kind == WorkLeases.Station.ANVIL ? SmithClip.PLACE : SmithClip.PLACE_LOW;
			case WorkEvents.TAKE -> kind == WorkLeases.Station.ANVIL ? SmithClip.TAKE : SmithClip.TAKE_LOW;
			case WorkEvents.FLIP -> SmithClip.FLIP;
			case WorkEvents.FIT -> SmithClip.FIT;
			// Type 9 plays only at a trough; type 11 plays anywhere.
			case WorkEvents.COMPLETE -> kind == WorkLeases.Station.TROUGH ? SmithClip.QUENCH_LIFT : null;
			case WorkEvents.LOWER -> SmithClip.QUENCH_LOWER;
			case WorkEvents.LIFT -> SmithClip.QUENCH_LIFT;
			case WorkEvents.STAMP -> SmithClip.STAMP;
			case WorkEvents.RECYCLE -> SmithClip.RECYCLE;
			case WorkEvents.COMMIT -> SmithClip.COMMIT;
			case WorkEvents.CANCEL -> SmithClip.CANCEL;
			case WorkEvents.COLLECT -> SmithClip.COLLECT;
			case WorkEvents.REFINED -> SmithClip.GRIND_EXIT;
			default -> null;
		};
	}

	private record Hold(ResourceLocation dimension, BlockPos pos, int instance, WorkLeases.Station kind, long since) {}

	private record Shot(SmithClip clip, HumanoidArm arm, long start, float offset, @Nullable Vec3 target, BlockPos station) {
		@Nullable
		public Vec3 target() {
			return target;
		}
	}

	private static final class Actor {
		/**
		 * -1 until a tick records the player's entity id.
		 */
		int entityId = -1;
		@Nullable
		Hold hold;
		@Nullable
		Shot shot;
		@Nullable
		SmithClip playing;
		@Nullable
		HumanoidArm playingArm;
		boolean playingReduced;
		long playingStart = Long.MIN_VALUE;
	}

	private ActorPoses() {
	}
}
