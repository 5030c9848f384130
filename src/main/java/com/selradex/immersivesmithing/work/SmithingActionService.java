/*
 * Validates each work request a player sends to a smithing station and routes it to that station's
 * action handler. handle looks up the block entity at the packet position and gets its station
 * kind from stationOf. It answers RELEASE and FOCUS early. Every other action must also match the
 * id from instanceOf, pass the reach and sight test, hold a lease from WorkLeases that accepts the
 * packet sequence, and take a rate token. Only then does a per-station method map the action to a
 * ForgeActions, AnvilActions, TroughActions or GrindstoneActions call; actions a station does not
 * list fall through to an empty default.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.network.packet.WorkActionPacket;
import com.selradex.immersivesmithing.util.Feedback;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side dispatcher for {@link WorkActionPacket}.
 *
 * <p>Each request is validated in order: action id, coordinates, loaded
 * position, station kind, focus/release, instance, liveness, reach and line of
 * sight, lease, sequence and rate token; it is then routed to the station's
 * handler.
 */
public final class SmithingActionService {

    /** Handle an already-decoded packet. */
    public static void handle(ServerPlayer player, WorkActionPacket packet) {
        // An unknown action id is dropped silently, with no feedback to the player.
        WorkAction action = WorkAction.byId(packet.action());
        if (action == null) {
            return;
        }
        // Non-finite u or v rejects the whole packet for every action, even though only STRIKE
        // passes them on.
        if (!Float.isFinite(packet.u()) || !Float.isFinite(packet.v())) {
            return;
        }
        ServerLevel level = player.m_284548_();
        BlockPos pos = packet.pos();
        if (!level.m_46749_(pos)) {
            return;
        }
        BlockEntity be = level.m_7702_(pos);
        WorkLeases.Station kind = stationOf(be);

        // RELEASE is handled before the station-kind check, so it works even when the block at pos
        // is no longer a station, and it skips the instance, reach and lease checks.
        if (action == WorkAction.RELEASE) {
            WorkViews.release(player, pos);
            return;
        }
        // For a non-station block only FOCUS gets a refusal reply; any other action is ignored.
        if (kind == null) {
            if (action == WorkAction.FOCUS) {
                WorkViews.refused(player, pos);
            }
            return;
        }
        // FOCUS hands the packet's instance id to WorkViews.focus and returns before the instance
        // comparison, so it needs no lease or token.
        if (action == WorkAction.FOCUS) {
            WorkViews.focus(player, pos, kind, be, packet.instance());
            return;
        }
        // A request carrying an instance id other than the station's current one is ignored; kind
        // is non-null here, so instanceOf reads a real station id.
        if (instanceOf(be) != packet.instance()) {
            return;
        }
        if (!player.m_6084_() || player.m_5833_()) {
            return;
        }
        // On a failed reach or sight test the lease is ended only if it is held on this same
        // position; a lease at another station is kept.
        if (!WorkLeases.inReach(player, pos) || !WorkLeases.canSee(player, pos)) {
            Feedback.fail(player, "too_far");
            WorkLeases.Lease stale = WorkLeases.of(player);
            if (stale != null && stale.station.m_122646_().equals(pos)) {
                WorkLeases.release(player, Component.m_237115_("message.immersive_smithing.moved_away"));
            }
            return;
        }
        // The sequence is checked before takeToken is called, so a rejected sequence does not
        // spend a rate token.
        WorkLeases.Lease lease = WorkLeases.acquire(player, pos, kind, false);
        if (lease == null || !lease.acceptSequence(packet.sequence())) {
            return;
        }
        if (!WorkLeases.takeToken(lease)) {
            return;
        }

        // Bit 0 of the flags marks a heavy blow.
        boolean heavy = (packet.flags() & WorkAction.HEAVY) != 0;
        int seq = packet.sequence();
        // Each cast matches the instanceof test in stationOf that produced kind.
        switch (kind) {
            case FORGE -> forge(player, (SmithsForgeBlockEntity) be, action, packet.target(), seq);
            case ANVIL -> anvil(player, (SmithsAnvilBlockEntity) be, lease, action, packet, heavy, seq);
            case TROUGH -> trough(player, (SmithsTroughBlockEntity) be, action);
            case GRINDSTONE -> grindstone(player, (SmithsGrindstoneBlockEntity) be, action, packet.target());
        }
    }

    /**
     * Actions not listed here reach the default and do nothing, after the lease and token have
     * already been taken.
     */
    private static void forge(ServerPlayer player, SmithsForgeBlockEntity forge, WorkAction action, int target, int seq) {
        switch (action) {
            case PUMP -> ForgeActions.pump(player, forge, seq);
            case TURN -> ForgeActions.turn(player, forge, target, seq);
            case COMMIT -> ForgeActions.commit(player, forge, InteractionHand.MAIN_HAND);
            case DRAW -> ForgeActions.draw(player, forge, null, seq);
            case CANCEL_JOB -> ForgeActions.cancel(player, forge);
            case REST_PLACE -> ForgeActions.restPlace(player, forge, null);
            case REST_TAKE -> ForgeActions.restTake(player, forge, null);
            case BOOK -> ForgeActions.openBook(player, forge, InteractionHand.MAIN_HAND);
            default -> {
            }
        }
    }

    /**
     * Only STRIKE and FLIP receive the lease; STRIKE also gets the piece-local u, v and the heavy
     * flag.
     */
    private static void anvil(ServerPlayer player, SmithsAnvilBlockEntity anvil, WorkLeases.Lease lease,
                              WorkAction action, WorkActionPacket packet, boolean heavy, int seq) {
        switch (action) {
            case STRIKE -> AnvilActions.strike(player, anvil, lease, packet.target(),
                    packet.u(), packet.v(), heavy, seq);
            case FLIP -> AnvilActions.flip(player, anvil, lease, seq);
            case FIT -> AnvilActions.fit(player, anvil, packet.target(), seq);
            case COLLECT -> AnvilActions.collect(player, anvil);
            case TAKE_PIECE -> AnvilActions.take(player, anvil, null);
            case PLACE_PIECE -> AnvilActions.place(player, anvil, null);
            default -> {
            }
        }
    }

    /**
     * The trough handlers get neither the target nor the sequence.
     */
    private static void trough(ServerPlayer player, SmithsTroughBlockEntity trough, WorkAction action) {
        switch (action) {
            case LOWER -> TroughActions.lower(player, trough, null);
            case LIFT -> TroughActions.lift(player, trough, null);
            default -> {
            }
        }
    }

    private static void grindstone(ServerPlayer player, SmithsGrindstoneBlockEntity stone,
                                   WorkAction action, int target) {
        switch (action) {
            case GRIND_HOLD -> GrindstoneActions.hold(player, stone);
            case GRIND_STOP -> GrindstoneActions.stop(player, stone);
            // A target of 1 passes true; any other value passes false.
            case GRIND_ASPECT -> GrindstoneActions.aspect(player, stone, target == 1);
            case GRIND_TAKE -> GrindstoneActions.take(player, stone);
            default -> {
            }
        }
    }

    /** The station kind of a block entity, or {@code null} if it is not ours. */
    @Nullable
    public static WorkLeases.Station stationOf(@Nullable BlockEntity be) {
        // A null block entity fails every instanceof test and yields null.
        if (be instanceof SmithsForgeBlockEntity) {
            return WorkLeases.Station.FORGE;
        }
        if (be instanceof SmithsAnvilBlockEntity) {
            return WorkLeases.Station.ANVIL;
        }
        if (be instanceof SmithsTroughBlockEntity) {
            return WorkLeases.Station.TROUGH;
        }
        if (be instanceof SmithsGrindstoneBlockEntity) {
            return WorkLeases.Station.GRINDSTONE;
        }
        return null;
    }

    /** The station's instance id, or 0 when it has none. */
    public static int instanceOf(@Nullable BlockEntity be) {
        // A null or non-station block entity yields 0.
        if (be instanceof SmithsForgeBlockEntity f) {
            return f.instanceId();
        }
        if (be instanceof SmithsAnvilBlockEntity a) {
            return a.instanceId();
        }
        if (be instanceof SmithsTroughBlockEntity t) {
            return t.instanceId();
        }
        if (be instanceof SmithsGrindstoneBlockEntity g) {
            return g.instanceId();
        }
        return 0;
    }

    private SmithingActionService() {
    }
}
