package com.selradex.immersivesmithing.client.station;

import com.mojang.blaze3d.platform.Window;
import com.selradex.immersivesmithing.client.StationNotices;
import com.selradex.immersivesmithing.client.work.WorkClient;
import com.selradex.immersivesmithing.client.work.WorkTargets;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.WorkAction;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.WorkViewScene;

import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of the work view: asks the server for a station, flies the camera there and back, and
 * ends the view when it can no longer be kept open.
 *
 * <p>A view is only confirmed by the server's answer; the server's close packets end it as well.
 */
final class WorkView
{
	/** A camera position with its yaw and pitch. */
	record Pose(Vec3 position, float yaw, float pitch) {}

	/** How often, in ticks, a confirmed view re-sends its focus to the server. */
	private static final int HEARTBEAT_TICKS = 40;

	/** How often, in ticks, the nearby stations are scanned again. */
	private static final int NEIGHBOR_SCAN_TICKS = 20;

	/** Beyond this distance from the view's anchor the player has stepped away, and the view ends. */
	private static final double ANCHOR = 0.6;

	enum Side
	{
		LEFT, RIGHT, TOP, BOTTOM
	}

	/** Height of the arc an enter, leave or hop flight takes, as a share of the distance travelled. */
	private static final double ARC = 0.12;

	static final class Station
	{
		final BlockPos pos;
		final WorkLeases.Station kind;
		final Direction facing;
		final WorkViewScene scene;
		final StationControls controls;

		/** Where the view sits before any glance. */
		final Pose base;

		/** What the player is asked to look at. */
		final Vec3 target;

		/** Nearby stations mapped to their side, refreshed while the view stays open. */
		final java.util.Map<Side, BlockPos> neighbors = new java.util.EnumMap<>(Side.class);

		/** The server has confirmed the lease. */
		boolean confirmed;
		/** When the focus request went out, so an unanswered one cannot strand the player. */
		long askedAt;

		/** Which glance is current; compared each tick so changes are noticed without a listener. */
		@Nullable String glance;

		private Station(BlockPos pos, WorkLeases.Station kind, Direction facing, WorkViewScene scene, Pose base, Vec3 target)
		{
			this.pos = pos.m_7949_();
			this.kind = kind;
			this.facing = facing;
			this.scene = scene;
			this.controls = new StationControls(pos, kind);
			this.base = base;
			this.target = target;
		}
	}

	/** How long, in milliseconds, an answer from the server is waited for. */
	private static final long ANSWER_MS = 3000;

	/** The view currently open, flying or settled. */
	@Nullable
	private static Station station;
	/** The station last asked for, so a repeated request within the answer window is not sent again. */
	@Nullable
	private static BlockPos pending;
	private static long pendingSince;

	/** What the camera is currently flying through. */
	private enum Flight
	{
		NONE, ENTER, OVER, GLANCE, LEAVE
	}

	private static Flight flight = Flight.NONE;
	@Nullable
	private static Pose from;
	@Nullable
	private static Pose to;

	private static long flightStart;
	private static float flightSeconds;
	/** The arc's height as a share of the distance being travelled. */
	private static double arc;
	/** The field of view to bend toward, reached in step with the camera. */
	private static float fovFrom;
	private static float fovTo;

	/** Where the player was standing when the view opened; if they drift off it, the view ends. */
	@Nullable
	private static Vec3 anchor;
	/** The dimension the view opened in; a change of dimension ends the view. */
	@Nullable
	private static ResourceKey<Level> dimension;

	/** Heading and pitch at the moment the session opened, restored when it ends. */
	private static float lookYaw;
	private static float lookPitch;
	private static boolean looked;

	private static int viewTicks;

	private static int frames;
	private static int hookFrames;

	private static boolean cameraUnavailable;

	private static int generation;

	private WorkView() {}

	@Nullable
	static Station station()
	{
		return station;
	}

	@Nullable
	static StationControls controls()
	{
		return station != null ? station.controls : null;
	}

	/** Whether the camera is being placed by the view, either open or still flying back. */
	static boolean overridesView()
	{
		// During a LEAVE flight there is no station, but the camera is still placed until the
		// flight reaches 1.
		return station != null || (flight == Flight.LEAVE && progress() < 1.0f);
	}

	/** Whether the controls may act: confirmed by the server and fully arrived. */
	static boolean ready()
	{
		// Only ENTER and OVER flights hold the controls back; a GLANCE in progress does not.
		return station != null && station.confirmed && (flight == Flight.ENTER || flight == Flight.OVER ? progress() >= 1.0f : true);
	}

	/** 1 once arrived, 0 with no view; the progress of an enter or hop flight in between. */
	static float arrival()
	{
		return flight == Flight.ENTER || flight == Flight.OVER ? progress() : station != null ? 1.0f : 0.0f;
	}

	/** Bumped each time a new view begins or the view hops to another station. */
	static int generation()
	{
		return generation;
	}

	@Nullable
	static BlockPos neighbor(Side side)
	{
		return station != null ? station.neighbors.get(side) : null;
	}

	/** The camera hook ran during an open session. */
	static void hookAlive()
	{
		hookFrames++;
	}

	/** A frame was drawn with the session open, so the hook had every chance to run. */
	static void frameDrawn()
	{
		if (station != null)
			frames++;
	}

	/** Ask the server for the view. The flight begins only once it agrees. */
	static boolean request(BlockPos pos)
	{
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		Level level = mc.f_91073_;
		if (player == null || level == null || player.m_5833_())
			return false;
		if (ClientConfig.get(ClientConfig.CAMERA_MODE) == ClientConfig.CameraMode.WORLD)
			return false;

		Station current = station;
		if (current != null)
		{
			/* While a view is open, only a use of the station already in view is handled. */
			return current.pos.equals(pos);
		}

		WorkLeases.Station kind = SmithingActionService.stationOf(level.m_7702_(pos));
		if (kind == null)
			return false;

		if (cameraUnavailable)
		{
			/* The camera hook failed earlier in this session, so the view is not tried again. */
			StationNotices.show(Component.m_237115_("message.immersive_smithing.camera_unavailable"), true);
			return false;
		}

		if (WorkViewScenes.INSTANCE.scene(kind) == null)
		{
			StationNotices.show(Component.m_237115_("message.immersive_smithing.no_work_view"), true);
			return false;
		}

		double reach = ServerConfig.get(ServerConfig.MAX_STATION_DISTANCE);
		// Squared distances are compared, so the reach is squared as well.
		if (player.m_146892_().m_82557_(pos.m_252807_()) > reach * reach)
		{
			StationNotices.show(Component.m_237115_("message.immersive_smithing.too_far"), true);
			return false;
		}

		/* Nothing is sent at all without somewhere to put the camera. */
		if (plan(level, player, pos, kind) == null)
		{
			StationNotices.show(Component.m_237115_("message.immersive_smithing.no_room_for_view"), true);
			return false;
		}

		// A repeat request for the same station within ANSWER_MS is consumed without sending
		// again. After the window, it is sent afresh.
		if (pos.equals(pending) && Util.m_137550_() - pendingSince < ANSWER_MS)
			return true;
		pending = pos.m_7949_();
		pendingSince = Util.m_137550_();
		WorkClient.send(pos, WorkAction.FOCUS);
		return true;
	}

	/** The server's answer to a focus request, or its close of the view. */
	static void answer(boolean open, BlockPos pos)
	{
		Station current = station;

		if (open)
		{
			// This is a hop target set by goOver with confirmed false. Its controls are opened
			// only here, on the server's yes.
			if (current != null && current.pos.equals(pos))
			{
				/* The station already in view: mark it confirmed once. */
				if (!current.confirmed)
				{
					current.confirmed = true;
					current.controls.onOpen();
				}
				return;
			}

			// pending is cleared before start, so a failed start cannot leave a stale request that
			// would swallow the next use.
			boolean mine = pos.equals(pending);
			pending = null;
			/* A lease that was not asked for, or that cannot be opened, is given straight back. */
			if (!mine || current != null || !start(pos))
				WorkClient.send(pos, WorkAction.RELEASE);
			return;
		}

		// A close for a request still in flight clears it, so the next use is sent at once.
		if (pos.equals(pending))
			pending = null;
		// The close came from the server, so no RELEASE is sent back.
		if (current != null && current.pos.equals(pos))
			exit(null, false);
	}

	/** Open the view in response to the server's confirmation, saving the look the player had. */
	private static boolean start(BlockPos pos)
	{
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		Level level = mc.f_91073_;
		if (player == null || level == null || ClientConfig.get(ClientConfig.CAMERA_MODE) == ClientConfig.CameraMode.WORLD)
			return false;

		/* Another screen is never opened over. */
		if (mc.f_91080_ != null && !(mc.f_91080_ instanceof WorkScreen))
			return false;

		WorkLeases.Station kind = SmithingActionService.stationOf(level.m_7702_(pos));
		Station current = kind != null ? plan(level, player, pos, kind) : null;
		if (current == null)
			return false;

		Pose start = currentPose(player);
		float fov = fovShare();

		// Left as it is if already saved. exit and reset clear it, so each session saves the look
		// once.
		if (!looked)
		{
			lookYaw = player.m_146908_();
			lookPitch = player.m_146909_();
			looked = true;
		}

		anchor = player.m_20182_();
		dimension = level.m_46472_();
		frames = 0;
		hookFrames = 0;
		viewTicks = 0;
		// start runs only on the server's open answer, so the lease counts as confirmed at once.
		current.confirmed = true;
		station = current;
		// The flight starts from wherever the camera is now, possibly partway through a LEAVE. The
		// field of view starts from its current share, so neither jumps.
		fly(Flight.ENTER, start, current.base, current.scene.transitionSeconds(options()), ARC, fov, 1.0f);
		/* Turn the player toward the work too, not only the camera. */
		player.m_7618_(EntityAnchorArgument.Anchor.EYES, current.target);
		generation++;

		if (!(mc.f_91080_ instanceof WorkScreen))
			mc.m_91152_(new WorkScreen());
		current.controls.onOpen();
		scanNeighbors(current, level, player);
		return true;
	}

	static void leave()
	{
		exit(null, true);
	}

	/**
	 * End the view and fly back to where the player was standing.
	 *
	 * @param notifyServer false when the close already came from the server, so nothing is sent in turn.
	 */
	static void exit(@Nullable Component reason, boolean notifyServer)
	{
		Station current = station;
		if (current == null)
			return;

		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		// Read before station is cleared below. With no station and no LEAVE flight, cameraPose
		// returns null, which would snap the camera back.
		Pose start = player != null ? currentPose(player) : null;
		float fov = fovShare();

		station = null;
		current.controls.onClose();

		if (notifyServer)
			WorkClient.send(current.pos, WorkAction.RELEASE);

		/* Restore the look the player had before the view opened. */
		if (player != null && looked)
		{
			player.m_146922_(lookYaw);
			player.m_146926_(lookPitch);
			player.f_19859_ = lookYaw;
			player.f_19860_ = lookPitch;
			player.m_5616_(lookYaw);
		}
		looked = false;

		float seconds = current.scene.transitionSeconds(options());
		// A zero transition means no flight: the camera returns to the eyes at once.
		if (start != null && seconds > 0.0f)
			fly(Flight.LEAVE, start, null, seconds, ARC, fov, 0.0f);
		else
			flight = Flight.NONE;

		/* Only the view's own screen is closed. */
		if (mc.f_91080_ instanceof WorkScreen)
			mc.m_91152_(null);

		// A reason whose text is empty is not shown.
		if (reason != null && !reason.getString().isEmpty())
			StationNotices.show(reason, true);
	}

	/**
	 * Hop to a nearby station. The new station becomes current at once and is asked for from the server;
	 * unless the server confirms it within the answer window, the view ends.
	 */
	static boolean goOver(Side side)
	{
		Station current = station;
		Minecraft mc = Minecraft.m_91087_();
		LocalPlayer player = mc.f_91074_;
		Level level = mc.f_91073_;
		if (current == null || player == null || level == null || !ready())
			return false;

		BlockPos next = current.neighbors.get(side);
		if (next == null)
			return false;

		WorkLeases.Station kind = SmithingActionService.stationOf(level.m_7702_(next));
		Station planned = kind != null ? plan(level, player, next, kind) : null;
		if (planned == null)
			return false;

		Pose start = currentPose(player);
		// The old station's controls close now. The new ones open only when the server confirms,
		// in answer.
		current.controls.onClose();

		station = planned;
		// Starts the answer window checked in tick; unconfirmed after ANSWER_MS, the view ends.
		planned.askedAt = Util.m_137550_();
		WorkClient.send(next, WorkAction.FOCUS);
		// A hop stays at the view's field of view (1 to 1) throughout.
		fly(Flight.OVER, start, planned.base, planned.scene.neighborSeconds(options()), ARC, 1.0f, 1.0f);
		/* Face the new work as well, not only the camera. */
		player.m_7618_(EntityAnchorArgument.Anchor.EYES, planned.target);
		generation++;
		scanNeighbors(planned, level, player);
		return true;
	}

	static void tick()
	{
		Minecraft mc = Minecraft.m_91087_();

		if (pending != null && Util.m_137550_() - pendingSince > ANSWER_MS)
			pending = null;

		// Also done in cameraPose, but that is not called on every tick, so the flight is ended
		// here too.
		if (flight == Flight.LEAVE && progress() >= 1.0f)
			flight = Flight.NONE;

		Station current = station;
		if (current == null)
			return;

		LocalPlayer player = mc.f_91074_;
		if (player == null || mc.f_91073_ == null)
		{
			reset();
			return;
		}

		viewTicks++;

		/* The first reason found ends the view. */
		String why = null;
		if (!player.m_6084_() || !mc.f_91073_.m_46472_().equals(dimension))
			why = "session_interrupted";
		else if (player.f_20916_ > 0 && player.f_20916_ >= player.f_20917_ - 1)
			why = "session_interrupted";
		else if (anchor != null && player.m_20182_().m_82557_(anchor) > ANCHOR * ANCHOR)
			why = "moved_away";
		else if (SmithingActionService.stationOf(mc.f_91073_.m_7702_(current.pos)) != current.kind)
			why = "station_missing";
		else if (frames >= 3 && hookFrames == 0)
		{
			/* Frames were drawn but the camera hook never ran, so the view cannot work here. */
			why = "camera_unavailable";
			cameraUnavailable = true;
		}

		if (why != null)
		{
			exit(Component.m_237115_("message.immersive_smithing." + why), true);
			return;
		}

		Screen screen = mc.f_91080_;
		boolean onTop = screen instanceof WorkScreen;

		/* The view's screen was closed and nothing allowed over the view replaced it. */
		if (!onTop && (screen == null || !WorkViewClient.opensOverWorkView(screen)))
		{
			exit(null, true);
			return;
		}

		/* Unanswered for the whole answer window. */
		if (!current.confirmed && Util.m_137550_() - current.askedAt > ANSWER_MS)
		{
			exit(null, true);
			return;
		}

		/* Re-announce once in a while, so a single request lost to timing is not the whole story. */
		if (current.confirmed && viewTicks % HEARTBEAT_TICKS == 0)
			WorkClient.send(current.pos, WorkAction.FOCUS);

		current.controls.tick(onTop);

		/* Glances only change once the camera has settled. */
		if (flight == Flight.NONE || progress() >= 1.0f)
			updateGlance(current, mc.f_91073_, player);

		if (viewTicks % NEIGHBOR_SCAN_TICKS == 0)
			scanNeighbors(current, mc.f_91073_, player);
	}

	private static void updateGlance(Station current, Level level, Entity player)
	{
		String wanted = current.controls.wantedGlance();
		// If the glance cannot be placed, it is not recorded. The same glance is then tried again
		// on the next tick.
		if (Objects.equals(wanted, current.glance))
			return;

		WorkViewScene.Options options = options();
		Pose target = current.base;
		if (wanted != null)
		{
			WorkViewScene.Shot shot = current.scene.glance(wanted, options);
			Placed placed = shot != null ? place(level, player, current.pos, current.facing, shot) : null;
			if (placed == null)
				return;
			target = placed.pose();
		}

		// Going back to the base pose uses the timing of the glance being left.
		float seconds = current.scene.glanceSeconds(wanted != null ? wanted : current.glance, options);
		// Arc 0 and field of view 1 to 1: a glance moves in a straight line at the view's field of
		// view.
		fly(Flight.GLANCE, Objects.requireNonNullElse(cameraPose(1f), current.base), target, seconds, 0, 1, 1);
		current.glance = wanted;
	}

	/**
	 * Map the nearby stations onto top/bottom/left/right of the station in view, by where they sit on
	 * screen rather than on a world axis. The closest one on each side wins.
	 */
	private static void scanNeighbors(Station current, Level level, Entity player)
	{
		current.neighbors.clear();
		Vec3 look = current.target.m_82546_(current.base.position());
		Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
		// With the camera straight above or below the target, there is no horizontal look to map
		// sides from, so no neighbours are kept.
		if (forward.m_82556_() < 1.0e-6)
			return;
		forward = forward.m_82541_();
		// Rotating the horizontal forward a quarter turn gives the screen's right: forward (0, 0,
		// 1) gives right (-1, 0, 0).
		Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

		Vec3 here = current.pos.m_252807_();
		double reach = ServerConfig.get(ServerConfig.MAX_STATION_DISTANCE);
		int range = current.scene.neighborRange();
		Map<Side, Double> nearest = new EnumMap<>(Side.class);

		// One layer above and below, over a square of side 2*range+1. For range 2 that is 3*25-1 =
		// 74 positions.
		for (int dy = -1; dy <= 1; dy++)
			for (int dx = -range; dx <= range; dx++)
				for (int dz = -range; dz <= range; dz++)
				{
					if (dx == 0 && dy == 0 && dz == 0)
						continue;
					BlockPos pos = current.pos.m_7918_(dx, dy, dz);
					WorkLeases.Station kind = SmithingActionService.stationOf(level.m_7702_(pos));
					if (kind == null || WorkViewScenes.INSTANCE.scene(kind) == null)
						continue;
					if (player.m_146892_().m_82557_(pos.m_252807_()) > reach * reach)
						continue;

					Vec3 away = pos.m_252807_().m_82546_(here);
					double across = away.m_82526_(right);
					double along = away.m_82526_(forward);
					Side side;
					// Straight above or below goes by height alone. Otherwise the larger of the
					// screen-across and screen-away distances decides; a tie goes to LEFT or
					// RIGHT. Further from the camera counts as TOP.
					if (dx == 0 && dz == 0)
						side = dy > 0 ? Side.TOP : Side.BOTTOM;
					else if (Math.abs(across) >= Math.abs(along))
						side = across > 0 ? Side.RIGHT : Side.LEFT;
					else
						side = along > 0 ? Side.TOP : Side.BOTTOM;

					/* Squared distance; only used for comparison. */
					double distance = away.m_82556_();
					// A strict compare, so of two at equal distance the one met first in the loop
					// keeps the side.
					if (!nearest.containsKey(side) || nearest.get(side) > distance)
					{
						nearest.put(side, distance);
						current.neighbors.put(side, pos);
					}
				}
	}

	/**
	 * Where the camera is this frame, or null when the view does not place it.
	 *
	 * <p>The player is never moved; only the camera is.
	 */
	@Nullable
	static Pose cameraPose(float partialTick)
	{
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		Station current = station;
		// Parsed as player == null || (current == null && flight != LEAVE).
		if (player == null || current == null && flight != Flight.LEAVE)
			return null;

		float fraction = progress();
		if (flight == Flight.LEAVE && fraction >= 1.0f)
		{
			flight = Flight.NONE;
			return null;
		}

		/* Returning heads for the player's eyes, read live, so the landing point follows the body. */
		Pose end = flight == Flight.LEAVE || to == null ? eyes(player, partialTick) : to;
		if (flight == Flight.NONE || fraction >= 1.0f || from == null)
			return end;

		float eased = ease(fraction);
		Vec3 position = from.position().m_165921_(end.position(), eased);
		/* Lift the path into an arc, scaled by the distance travelled. Glances use none. */
		if (arc > 0)
			position = position.m_82520_(0,
					arc * from.position().m_82554_(end.position()) * Math.sin(Math.PI * fraction), 0);

		return new Pose(position, Mth.m_14189_(eased, from.yaw(), end.yaw()), Mth.m_14179_(eased, from.pitch(), end.pitch()));
	}

	/** Bend a field of view toward the view's, reached when the camera arrives at the work. */
	static double fov(double vanilla)
	{
		return Mth.m_14139_(fovShare(), vanilla, viewFov());
	}

	/**
	 * The field of view to reach at arrival: the configured one on screens at least 16:9 wide. On
	 * narrower screens the vertical angle is widened so the horizontal angle a 16:9 screen would show is
	 * kept, capped at 110 degrees.
	 */
	private static double viewFov()
	{
		double configured = ClientConfig.get(ClientConfig.CAMERA_FOV);
		Window window = Minecraft.m_91087_().m_91268_();
		// The height is held at least 1, so a zero-height window cannot divide by zero.
		double aspect = (double) window.m_85441_() / Math.max(1, window.m_85442_());
		if (aspect >= 16.0 / 9.0)
			return configured;

		// Worked example: 70 degrees configured on a 4:3 screen. The 16:9 horizontal angle is
		// about 102.4 degrees, so the vertical becomes about 86 degrees. An aspect under 0.2 is
		// treated as 0.2.
		double baseline = 2 * Math.atan(Math.tan(Math.toRadians(configured) / 2) * 16.0 / 9.0);
		return Math.min(110, Math.toDegrees(2 * Math.atan(Math.tan(baseline / 2) / Math.max(0.2, aspect))));
	}

	/** How far the field of view has come from vanilla's out to the view's; tracks arrive and leave. */
	private static float fovShare()
	{
		if (station == null && flight != Flight.LEAVE)
			return 0.0f;
		if (flight == Flight.NONE)
			return station != null ? 1.0f : 0.0f;
		// The field of view follows the same eased progress as the camera, so both arrive
		// together.
		return Mth.m_14179_(ease(progress()), fovFrom, fovTo);
	}

	/** Where the camera is now, or the player's eyes when the view does not place it. */
	private static Pose currentPose(LocalPlayer player)
	{
		Pose pose = cameraPose(1.0f);
		return pose != null ? pose : eyes(player, 1.0f);
	}

	private static Pose eyes(LocalPlayer player, float partialTick)
	{
		return new Pose(player.m_20299_(partialTick), player.m_5675_(partialTick), player.m_5686_(partialTick));
	}

	private static void fly(Flight kind, Pose start, @Nullable Pose end, float seconds, double arcShare, float fovStart, float fovEnd)
	{
		from = start;
		to = end;
		arc = arcShare;
		fovFrom = fovStart;
		fovTo = fovEnd;
		flightStart = Util.m_137569_();
		flightSeconds = seconds;
		// A flight of zero or negative length is no flight: the pose jumps to its end.
		flight = seconds > 0.0f ? kind : Flight.NONE;
	}

	/** 0 at the start of the current flight; 1 once there, or when none is happening at all. */
	private static float progress()
	{
		if (flight == Flight.NONE || flightSeconds <= 0.0f)
			return 1.0f;
		// flightStart and this clock share the nanosecond unit implied by the 1.0e9 factor. The
		// result is clamped, so a late frame never overshoots.
		return Mth.m_14036_((float) ((Util.m_137569_() - flightStart) / (flightSeconds * 1.0e9)), 0.0f, 1.0f);
	}

	private static float ease(float t)
	{
		// Smoothstep: ease(0.25) = 0.15625, ease(0.5) = 0.5, ease(1) = 1, and it starts and stops
		// with zero speed.
		return t * t * (3 - 2 * t);
	}

	/** Where the camera should sit to show a station of this kind, worked out in the client's own world. */
	@Nullable
	private static Station plan(Level level, Entity player, BlockPos pos, WorkLeases.Station kind)
	{
		WorkViewScene scene = WorkViewScenes.INSTANCE.scene(kind);
		if (scene == null)
			return null;

		Direction facing = WorkTargets.facing(level, pos);
		Placed placed = place(level, player, pos, facing, scene.shot(options()));
		return placed == null ? null : new Station(pos, kind, facing, scene, placed.pose(), placed.target());
	}

	private record Placed(Pose pose, Vec3 target) {}

	/**
	 * Find a camera spot along the shot's line, moving in toward the target until the spot is free of
	 * collisions and the target is in sight.
	 */
	@Nullable
	private static Placed place(Level level, Entity player, BlockPos pos, Direction facing, WorkViewScene.Shot shot)
	{
		// Shot coordinates are in sixteenths of a block in the station's local space.
		Vec3 camera = StationLayout.toWorld(pos, facing, shot.position().m_82490_(1 / 16.0));
		Vec3 target = StationLayout.toWorld(pos, facing, shot.target().m_82490_(1 / 16.0));

		/* Start at the scene's own distance and move in, giving up below 30% of it. */
		for (double t = 1.0; t >= 0.299999; t -= STEP)
		{
			Vec3 at = target.m_82549_(camera.m_82546_(target).m_82490_(t));
			if (clear(level, player, at, target, pos))
				return new Placed(new Pose(at, yaw(at, target), pitch(at, target)), target);
		}
		return null;
	}

	private static final double STEP = 0.05;

	/** Inside no collision box and with the target in sight, or only the station itself in the way. */
	private static boolean clear(Level level, Entity player, Vec3 camera, Vec3 target, BlockPos station)
	{
		// Tests a cube 0.3 blocks wide centred on the camera point.
		if (!level.m_45772_(new AABB(camera, camera).m_82400_(0.15)))
			return false;

		BlockHitResult sight = level.m_45547_(new ClipContext(
				camera,
				target,
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				player));
		// The ray hitting the station block itself still counts as a clear view of the work.
		return sight.m_6662_() == HitResult.Type.MISS || sight.m_82425_().equals(station);
	}

	private static float yaw(Vec3 from, Vec3 to)
	{
		// The -90 turns atan2's angle from +X into yaw. A target straight along +X gives -90.
		return Mth.m_14177_((float) (Mth.m_14136_(to.f_82481_ - from.f_82481_, to.f_82479_ - from.f_82479_) * (180.0F / (float) Math.PI)) - 90);
	}

	private static float pitch(Vec3 from, Vec3 to)
	{
		double dx = to.f_82479_ - from.f_82479_;
		double dz = to.f_82481_ - from.f_82481_;
		// Negated, so a target above the camera gives a negative pitch.
		return Mth.m_14177_((float) -(Mth.m_14136_(to.f_82480_ - from.f_82480_, Math.sqrt(dx * dx + dz * dz)) * (180.0F / (float) Math.PI)));
	}

	static WorkViewScene.Options options()
	{
		return new WorkViewScene.Options(
				ClientConfig.get(ClientConfig.CAMERA_TRANSITION_SPEED),
				ClientConfig.get(ClientConfig.REDUCED_MOTION),
				ClientConfig.get(ClientConfig.CAMERA_SIDE) == ClientConfig.Side.LEFT);
	}

	/**
	 * The item to draw in the scene's item zone, or empty when there is no view, no zone, nothing shown,
	 * or the pointer at the given screen position does not point into the zone.
	 */
	static ItemStack zoneItem(double x, double y)
	{
		Station current = station;
		Minecraft mc = Minecraft.m_91087_();
		WorkViewScene.Zone zone = current != null ? current.scene.itemZone() : null;
		if (zone == null || mc.f_91073_ == null)
			return ItemStack.f_41583_;

		ItemStack item = current.controls.itemShown(mc.f_91073_);
		if (item.m_41619_())
			return ItemStack.f_41583_;

		/* The direction the pointer looks along from the camera. */
		Vec3 ray = ViewRay.through(x, y);
		if (ray == null)
			return ItemStack.f_41583_;
		Vec3 origin = ViewRay.origin();

		/* Both ends of an eight-block ray in the station's local space, in sixteenths of a block. */
		Vec3 start = StationLayout.toLocal(current.pos, current.facing, origin).m_82490_(16);
		Vec3 end = StationLayout.toLocal(current.pos, current.facing, origin.m_82549_(ray.m_82490_(8))).m_82490_(16);
		AABB box = new AABB(zone.from(), zone.to());
		boolean inside = box.m_82390_(start) || box.m_82371_(start, end).isPresent();
		return inside ? item : ItemStack.f_41583_;
	}

	/** Whether an entity is at the camera or between the camera and the station's target. */
	static boolean inTheWay(Entity entity, Vec3 camera)
	{
		Station current = station;
		if (current == null)
			return false;

		// Grown by 0.1 so an entity just grazing the line of sight also counts.
		AABB box = entity.m_20191_().m_82400_(0.1);
		return box.m_82390_(camera) || box.m_82371_(camera, current.target).isPresent();
	}

	/** Drop everything, for when the client itself resets player state. */
	static void reset()
	{
		// Nothing is sent to the server and the look is not restored. The camera-unavailable mark
		// is cleared, so the view may be tried again.
		station = null;
		pending = null;
		flight = Flight.NONE;
		from = null;
		to = null;
		anchor = null;
		looked = false;
		cameraUnavailable = false;
	}
}
