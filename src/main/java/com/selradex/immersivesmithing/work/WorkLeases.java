package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.presentation.SmithPresence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

/**
 * Server-owned permission to work a station.
 *
 * One lease per station, one station per player. Leases live only in memory and
 * are dropped when the server stops.
 */
public final class WorkLeases {

    /** The kind of station a lease is on. */
    public enum Station {
        FORGE, ANVIL, TROUGH, GRINDSTONE;
        /**
         * Cached because values() returns a new array on every call. Ids are ordinals, so
         * reordering the constants changes what each id means.
         */
        private static final Station[] VALUES = values();
        @Nullable public static Station byId(int id) {
            return id >= 0 && id < VALUES.length ? VALUES[id] : null;
        }
    }

    public static final class Lease {
        public final UUID player;
        public final GlobalPos station;
        /** What the lease gates. */
        public final Station kind;
        /** True once a focused session was opened on the lease. */
        boolean focused;
        /** Server tick of the last activity on the lease. */
        long lastActive;
        /** Highest accepted interaction sequence. */
        int lastSequence = Integer.MIN_VALUE;
        /** Tick of the last blow; starts far in the past. */
        public long lastBlow = Long.MIN_VALUE / 2;

        /* Token bucket: refills one token per tick, up to TOKEN_CAPACITY. */
        int tokens = TOKEN_CAPACITY;
        /**
         * Starts at 0, so the first call refills nothing and spends from the full initial bucket.
         */
        long tokenTick;
        /** Game time the lease was acquired at. */
        long since;

        Lease(UUID player, GlobalPos station, Station kind) {
            this.player = player;
            this.station = station;
            this.kind = kind;
        }

        public long since() {
            return since;
        }

        public boolean focused() {
            return focused;
        }

        public boolean acceptSequence(int sequence) {
            // Strictly increasing: a repeat or older sequence is refused. The start value accepts
            // any first sequence but Integer.MIN_VALUE.
            if (sequence <= lastSequence) return false;
            lastSequence = sequence;
            return true;
        }

        boolean takeToken(long tick) {
            if (tick > tokenTick) {
                // Refills one token per elapsed tick, capped. Example: 0 tokens at tick 100 gives
                // 5 at tick 105; after 30 idle ticks it is 20, not 30.
                tokens = (int) Math.min(TOKEN_CAPACITY, tokens + (tick - tokenTick));
                tokenTick = tick;
            }
            if (tokens <= 0) return false;
            tokens--;
            return true;
        }
    }

    /** Size of the per-lease token bucket. */
    private static final int TOKEN_CAPACITY = 20;

    /** Leases keyed by station. */
    private static final Map<GlobalPos, Lease> BY_STATION = new HashMap<>();
    /** The same leases keyed by player, so a player has at most one station. */
    private static final Map<UUID, Lease> BY_PLAYER = new HashMap<>();

    /** Server tick, advanced by {@link #tick}. */
    private static long serverTick;
    /**
     * 60 ticks, three seconds at 20 ticks per second, during which an unfocused lease still blocks
     * others.
     */
    private static final long WORLD_VIEW_HOLD_TICKS = 60;

    /**
     * The last protection check that passed, so a repeat for the same player,
     * station and tick skips the right-click-block event.
     */
    private record Permit(UUID player, GlobalPos station, long tick) {}
    /**
     * Only a passing check is recorded, so a refusal is checked again on the next call.
     */
    @Nullable private static Permit permit;

    private WorkLeases() {}

    @Nullable
    public static Lease of(ServerPlayer player) {
        return BY_PLAYER.get(player.m_20148_());
    }

    @Nullable
    public static UUID holder(net.minecraft.world.level.Level level, BlockPos pos) {
        Lease lease = BY_STATION.get(GlobalPos.m_122643_(level.m_46472_(), pos));
        return lease == null ? null : lease.player;
    }

    public static boolean heldByOther(net.minecraft.world.level.Level level, BlockPos pos, UUID player) {
        UUID holder = holder(level, pos);
        return holder != null && !holder.equals(player);
    }

    /**
     * Whether the player may work this station now: alive, the right kind of
     * station, in reach and in sight, and either holding its lease or able to
     * take it.
     */
    public static boolean admits(ServerPlayer player, BlockPos pos, Station kind) {
        if (!player.m_6084_()
                || SmithingActionService.stationOf(player.m_9236_().m_7702_(pos)) != kind) {
            return false;
        }
        if (!inReach(player, pos)) {
            Feedback.fail(player, "too_far");
            return false;
        }
        if (!canSee(player, pos)) {
            Feedback.fail(player, "too_far");
            return false;
        }
        GlobalPos key = GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos.m_7949_());
        Lease lease = BY_STATION.get(key);
        // The holder is admitted again without the protection check.
        if (lease != null && lease.player.equals(player.m_20148_())) {
            return true;
        }
        // free runs first, so a held station reports "in use" and the protection event is not
        // fired.
        return free(player, lease) && allowed(player, key);
    }

    /**
     * Acquire (or refresh) the player's lease on a station.
     *
     * Returns null, having told the player why, if another player still holds it
     * or the station is protected. Any other lease the player holds is released.
     */
    @Nullable
    public static Lease acquire(ServerPlayer player, BlockPos pos, Station kind, boolean focus) {
        GlobalPos key = GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos.m_7949_());
        Lease lease = BY_STATION.get(key);
        // The holder's own call only refreshes; kind is not updated and focused is never cleared
        // here.
        if (lease == null || !lease.player.equals(player.m_20148_())) {
            if (!free(player, lease) || !allowed(player, key)) {
                return null;
            }
            if (lease != null) {
                // The previous holder, if online, is told their lease ended.
                release(lease, player.f_8924_.m_6846_().m_11259_(lease.player), null);
            }
            Lease previous = BY_PLAYER.get(player.m_20148_());
            if (previous != null) {
                // Enforces one station per player before the new lease goes into both maps.
                release(previous, player, null);
            }
            lease = new Lease(player.m_20148_(), key, kind);
            lease.since = player.m_9236_().m_46467_();
            BY_STATION.put(key, lease);
            BY_PLAYER.put(player.m_20148_(), lease);
            SmithPresence.update(player);
        }
        lease.lastActive = serverTick;
        if (focus) {
            lease.focused = true;
        }
        return lease;
    }

    /** A station is free when nobody holds it or the holder has gone quiet long enough. */
    private static boolean free(ServerPlayer player, @Nullable Lease lease) {
        if (lease == null) {
            return true;
        }
        // A focused lease is never free through timeout; only release or the tick sweep ends it.
        boolean held = lease.focused || serverTick - lease.lastActive <= WORLD_VIEW_HOLD_TICKS;
        if (held) {
            Feedback.fail(player, "station_in_use");
            return false;
        }
        return true;
    }

    /** Protection check, cached per player, station and tick; see {@link #permit}. */
    private static boolean allowed(ServerPlayer player, GlobalPos station) {
        Permit now = new Permit(player.m_20148_(), station, serverTick);
        // Records compare by value, so the same player, station and tick reuse the result and the
        // right-click-block event fires at most once per tick.
        if (now.equals(permit)) {
            return true;
        }
        if (!permitted(player, station.m_122646_())) {
            Feedback.fail(player, "station_protected");
            return false;
        }
        permit = now;
        return true;
    }

    /** Charge the lease one token; false when the bucket is empty. */
    public static boolean takeToken(Lease lease) {
        return lease.takeToken(serverTick);
    }

    public static void release(ServerPlayer player, @Nullable Component reason) {
        Lease lease = BY_PLAYER.get(player.m_20148_());
        if (lease != null) {
            release(lease, player, reason);
        }
    }

    public static void endFocus(ServerPlayer player, BlockPos pos) {
        Lease lease = BY_PLAYER.get(player.m_20148_());
        if (lease == null
                || !lease.station.equals(GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos))) {
            return;
        }
        // The two-argument remove only drops the entry while it still maps to this lease. No
        // warning or view end is sent here.
        BY_STATION.remove(lease.station, lease);
        BY_PLAYER.remove(lease.player, lease);
        SmithPresence.update(player);
    }

    private static void release(Lease lease, @Nullable ServerPlayer player, @Nullable Component reason) {
        // Removal is conditional on the mapping, so releasing a lease twice is harmless.
        BY_STATION.remove(lease.station, lease);
        BY_PLAYER.remove(lease.player, lease);
        if (player != null) {
            SmithPresence.update(player);
        } else {
            SmithPresence.forget(lease.player);
        }
        // Unfocused leases and offline holders end silently, with no view end or warning.
        if (!lease.focused || player == null) {
            return;
        }
        WorkViews.ended(player, lease.station.m_122646_());
        /* Fake players and players without a connection get no warning. */
        if (reason != null && !reason.getString().isEmpty()
                && !(player instanceof net.minecraftforge.common.util.FakePlayer)
                && player.f_8906_ != null) {
            Feedback.warn(player, reason);
        }
    }

    /** A station block is gone: release its lease, telling the holder why. */
    public static void onStationGone(net.minecraft.world.level.Level level, BlockPos pos) {
        Lease lease = BY_STATION.get(GlobalPos.m_122643_(level.m_46472_(), pos));
        if (lease == null) {
            return;
        }
        // The holder may be offline, in which case only their presence is forgotten.
        ServerPlayer player = level.m_7654_() != null
                ? level.m_7654_().m_6846_().m_11259_(lease.player)
                : null;
        release(lease, player, Component.m_237115_("message.immersive_smithing.station_missing"));
    }

    public static void onLogout(ServerPlayer player) {
        Lease lease = BY_PLAYER.get(player.m_20148_());
        if (lease != null) {
            // A null player forgets the presence and skips the view end and the warning.
            release(lease, null, null);
        }
    }

    /** Death ends work visibly, not only mechanically. */
    public static void onDeath(ServerPlayer player) {
        Lease lease = BY_PLAYER.get(player.m_20148_());
        if (lease != null) {
            release(lease, player, Component.m_237115_("message.immersive_smithing.session_interrupted"));
        }
    }

    public static void onServerStopping() {
        BY_STATION.clear();
        BY_PLAYER.clear();
        permit = null;
        SmithPresence.onServerStopping();
    }

    /** Periodic sweep: idle forfeiture, range, and presence of the station. */
    public static void tick(MinecraftServer server) {
        serverTick++;
        // Sweeps every 5 ticks; the counter still advances every tick so idle times stay exact.
        if (BY_PLAYER.isEmpty() || serverTick % 5 != 0) {
            return;
        }
        // The config is in seconds; 20 ticks each. Example: 30 s gives 600 ticks.
        long idle = 20L * ServerConfig.get(ServerConfig.WORK_LEASE_IDLE_SECONDS);
        // Copied because release removes from BY_PLAYER during the loop.
        for (Lease lease : new ArrayList<>(BY_PLAYER.values())) {
            ServerPlayer player = server.m_6846_().m_11259_(lease.player);
            if (player == null) {
                release(lease, null, null);
                continue;
            }
            String why = null;
            if (!player.m_6084_()) {
                why = "session_interrupted";
            } else if (!player.m_9236_().m_46472_().equals(lease.station.m_122640_())) {
                why = "session_interrupted";
            } else if (!stationPresent(player.m_284548_(), lease)) {
                why = "station_missing";
            } else if (!inReach(player, lease.station.m_122646_())) {
                why = "moved_away";
            } else if (lease.focused && player.f_20916_ > 0) {
                // Taking damage interrupts a focused session.
                why = "session_interrupted";
            } else if (serverTick - lease.lastActive > idle) {
                // Idle forfeiture releases with no reason, so no warning is shown.
                why = "";
            }
            if (why != null) {
                release(lease, player, why.isEmpty() ? null
                        : Component.m_237115_("message.immersive_smithing." + why));
            }
        }
    }

    /** Renews the player's lease, whichever station it is on. */
    public static void keepAlive(ServerPlayer player) {
        Lease lease = BY_PLAYER.get(player.m_20148_());
        if (lease != null) {
            lease.lastActive = serverTick;
        }
    }

    /** Renews the player's lease only if it is on this station. */
    public static void keepAlive(ServerPlayer player, BlockPos pos) {
        Lease lease = BY_PLAYER.get(player.m_20148_());
        if (lease != null && lease.station.equals(GlobalPos.m_122643_(player.m_9236_().m_46472_(), pos))) {
            lease.lastActive = serverTick;
        }
    }

    /** The station's chunk is loaded and its block entity is still of the leased kind. */
    private static boolean stationPresent(ServerLevel level, Lease lease) {
        BlockPos pos = lease.station.m_122646_();
        // An unloaded chunk counts as missing, which releases the lease.
        if (!level.m_46749_(pos)) return false;
        var be = level.m_7702_(pos);
        return switch (lease.kind) {
            case FORGE -> be instanceof com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
            case ANVIL -> be instanceof com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
            case TROUGH -> be instanceof com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
            case GRINDSTONE -> be instanceof com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
        };
    }

    public static boolean inReach(ServerPlayer player, BlockPos pos) {
        double max = ServerConfig.get(ServerConfig.MAX_STATION_DISTANCE);
        // Compares squared distances to the block centre. Example: a limit of 6 gives 36.
        return player.m_146892_().m_82531_(
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= max * max;
    }

    /**
     * True when a ray from the eyes to the station's upper part or to its centre
     * is unobstructed or first hits the station itself.
     */
    public static boolean canSee(ServerPlayer player, BlockPos pos) {
        net.minecraft.world.phys.Vec3 eye = player.m_146892_();
        // The upper point (0.9) and then the centre; seeing either is enough.
        net.minecraft.world.phys.Vec3[] targets = {
            new net.minecraft.world.phys.Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.9, pos.m_123343_() + 0.5),
            new net.minecraft.world.phys.Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5)
        };
        for (net.minecraft.world.phys.Vec3 target : targets) {
            net.minecraft.world.phys.BlockHitResult hit = player.m_9236_().m_45547_(
                new net.minecraft.world.level.ClipContext(eye, target,
                    net.minecraft.world.level.ClipContext.Block.COLLIDER,
                    net.minecraft.world.level.ClipContext.Fluid.NONE, player));
            if (hit.m_6662_() == net.minecraft.world.phys.HitResult.Type.MISS
                    || hit.m_82425_().equals(pos)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the player may use the block at this station: not a spectator,
     * allowed to interact there, and not vetoed by a right-click-block event.
     */
    private static boolean permitted(ServerPlayer player, BlockPos pos) {
        if (player.m_5833_() || !player.m_142265_(player.m_9236_(), pos)) {
            return false;
        }
        // A synthetic main-hand hit on the top face at the block centre, so protection handlers
        // can veto use without a real click.
        var hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.m_82512_(pos),
                net.minecraft.core.Direction.UP, pos, false);
        var event = net.minecraftforge.common.ForgeHooks.onRightClickBlock(
                player, net.minecraft.world.InteractionHand.MAIN_HAND, pos, hit);
        return !event.isCanceled()
                && event.getUseBlock() != net.minecraftforge.eventbus.api.Event.Result.DENY;
    }

    public static java.util.List<Lease> all() {
        // A snapshot; later lease changes do not affect it.
        return java.util.List.copyOf(BY_PLAYER.values());
    }
}
