/*
 * Builds the list of actionable controls for a forge, anvil, trough or grindstone from its block
 * entity state. Each control is placed at a world position by rotating a fixed local box through
 * StationLayout with the block's horizontal facing. pick then chooses the control under a view
 * ray: most stations by intersecting those same boxes, the anvil by its own logic. On the anvil,
 * small boxes are tested for loose controls, and the ray is intersected with the piece's top plane
 * to find a shaping operation. Which anvil targets appear also depends on whether the local player
 * holds loaded tongs, empty tongs or a hammer.
 */
package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.item.SmithingHammerItem;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.work.AnvilActions;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * What you can act on at each station, and the world-space box of every
 * control, derived from local layout.
 */
public final class WorkTargets {
    /**
     * Kinds of control; list gives each an index, which is the operation or socket number for
     * OPERATION and SOCKET and 0 for every other kind.
     */
    public enum Kind {BELLOWS, BILLET, DRAW, COMMIT, REST, BOOK,
        OPERATION, SOCKET, OUTPUT, WATER, WHEEL, TAKE,
        PIECE, PLACE}

    /** One acting point. For plane operations u/v are canonical coordinates
        and {@code world} is where the workpiece point sits. */
    public record Target(Kind kind, int index, float u, float v, Vec3 world, Component label) {
        /**
         * Identity is kind plus index only, so two targets for the same operation match even when
         * their u/v, position or label differ, for example a picked point compared against a
         * listed centre.
         */
        public boolean same(@Nullable Target other) {
            return other != null && other.kind == kind && other.index == index;
        }
    }

    // Local station geometry, in 16ths.
    private static final AABB BELLOWS = box(12.8, 2.0, 0, 16, 8.5, 9.0);
    /**
     * TRAY serves both BILLET and COMMIT, which list never offers together.
     */
    private static final AABB TRAY = box(3.5, 9.8, 3, 12.5, 12.0, 7.0);
    private static final AABB DRAW_POINT = box(3.0, 10.0, 0, 13.0, 14.2, 3.0);
    private static final AABB REST = box(3.5, 3.5, 0, 12.5, 7.5, 3.5);
    private static final AABB BOOK = box(0.0, 13.0, 3.0, 3.0, 15.5, 9.0);
    private static final AABB WATER = box(1.5, 2.5, 3.5, 14.5, 10.0, 12.5);
    private static final AABB WHEEL = box(4.5, 3.0, 2.5, 11.5, 15.5, 13.5);
    private static final AABB STONE_REST = box(3.5, 1.5, 2.5, 12.5, 5.0, 7.0);

    /**
     * Converts sixteenths of a block to block units, e.g. 8.0 becomes 0.5; the result is still
     * local to an unrotated station.
     */
    private static AABB box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new AABB(x0 / 16.0, y0 / 16.0, z0 / 16.0, x1 / 16.0, y1 / 16.0, z1 / 16.0);
    }

    /**
     * Falls back to NORTH for a block state without the horizontal facing property.
     */
    public static Direction facing(Level level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        return state.m_61138_(HorizontalDirectionalBlock.f_54117_)
                ? state.m_61143_(HorizontalDirectionalBlock.f_54117_) : Direction.NORTH;
    }

    /**
     * Rotates only the two corners; because the AABB constructor takes the min and max per axis,
     * the result is the axis-aligned box spanned by the rotated corners.
     */
    private static AABB world(BlockPos pos, Direction facing, AABB local) {
        Vec3 a = StationLayout.toWorld(pos, facing, local.f_82288_, local.f_82289_, local.f_82290_);
        Vec3 b = StationLayout.toWorld(pos, facing, local.f_82291_, local.f_82292_, local.f_82293_);
        return new AABB(a, b);
    }

    /**
     * Places the target at the centre of its local box, leaves u and v at zero, and labels it from
     * a translation key built from the given suffix.
     */
    private static Target target(Kind kind, int index, BlockPos pos, Direction facing, AABB local, String key) {
        return new Target(kind, index, 0, 0,
                StationLayout.toWorld(pos, facing, local.m_82399_()), Component.m_237115_("target.immersive_smithing." + key));
    }

    /**
     * Returns an empty list when the block entity is not the type the station expects or the
     * station kind has no case. Order matters to pickAnvil, which reads the first entry: OUTPUT or
     * PLACE, when present, is the only anvil target.
     */
    public static List<Target> list(Level level, BlockPos pos, WorkLeases.Station kind) {
        List<Target> out = new ArrayList<>();
        Direction facing = facing(level, pos);
        BlockEntity be = level.m_7702_(pos);
        switch (kind) {
            case FORGE -> {
                if (!(be instanceof SmithsForgeBlockEntity forge)) break;
                // A running job replaces the commit control with billet and draw; with neither a
                // job nor a plan, only bellows, rest and book remain.
                if (forge.job() != null) {
                    out.add(target(Kind.BILLET, 0, pos, facing, TRAY, "billet"));
                    out.add(target(Kind.DRAW, 0, pos, facing, DRAW_POINT, "draw"));
                } else if (forge.plan() != null) {
                    out.add(target(Kind.COMMIT, 0, pos, facing, TRAY, "commit"));
                }
                out.add(target(Kind.BELLOWS, 0, pos, facing, BELLOWS, "bellows"));
                out.add(target(Kind.REST, 0, pos, facing, REST, "rest"));
                out.add(target(Kind.BOOK, 0, pos, facing, BOOK, "book"));
            }
            case ANVIL -> {
                if (!(be instanceof SmithsAnvilBlockEntity anvil)) break;
                // Finished output hides every other anvil target, including taking the piece.
                if (anvil.hasOutput()) {
                    out.add(new Target(Kind.OUTPUT, 0, 0, 0,
                            StationLayout.toWorld(pos, facing, StationLayout.ANVIL_WORK_CENTER.m_82520_(0, 0.06, 0)),
                            Component.m_237115_("target.immersive_smithing.output")));
                    break;
                }
                WorkpieceData piece = anvil.workpiece();
                if (piece == null) {
                    // Offered only when the player holds loaded tongs and hasUnreadablePiece is
                    // false.
                    if (!anvil.hasUnreadablePiece() && smithHasTongs(true))
                        out.add(pieceTarget(Kind.PLACE, pos, facing, "place_piece"));
                    break;
                }
                ProcessState p = piece.process();
                WorkpieceShape shape = WorkpieceShape.of(piece);
                // Shapeable stages list operations and quenched stages list sockets; a piece in
                // neither stage gets only the PIECE target.
                if (p.stage.shapeable()) {
                    // The next operation goes first, then the rest on the
                    // visible face.
                    List<ProcessProfile.Operation> ops = p.profile.operations();
                    int next = ShapingRules.nextOperation(p);
                    List<Integer> order = new ArrayList<>();
                    // Only operations on the face currently up are listed, with the next operation
                    // first. Example: with up-face operations 0, 1, 2 and next = 2, the order is
                    // 2, 0, 1; if next is -1 or lies on the other face, plain index order is kept.
                    if (next >= 0 && ops.get(next).face().matches(p.flipped)) order.add(next);
                    for (int i = 0; i < ops.size(); i++)
                        if (!order.contains(i) && ops.get(i).face().matches(p.flipped))
                            order.add(i);
                    for (int i : order) {
                        ProcessProfile.Operation o = ops.get(i);
                        float u = o.centerU(), v = o.centerV();
                        // The marker sits at the operation's centre on the visible face, while the
                        // target itself keeps the canonical u/v.
                        Vec3 local = pieceToAnvil(shape.point(u, WorkpieceShape.visibleV(v, p.flipped)));
                        out.add(new Target(Kind.OPERATION, i, u, v,
                                StationLayout.toWorld(pos, facing, local), AnvilActions.operationName(o)));
                    }
                } else if (p.stage.quenched()) {
                    for (int i = 0; i < p.sockets.size(); i++) {
                        ProcessState.Socket s = p.sockets.get(i);
                        // Attached sockets are skipped, so the listed indices can have gaps but
                        // still index p.sockets.
                        if (s.attached()) continue;
                        float[] uv = shape.visual.socket(s.name(), i);
                        Vec3 local = pieceToAnvil(shape.point(uv[0], WorkpieceShape.visibleV(uv[1], p.flipped)));
                        out.add(new Target(Kind.SOCKET, i, uv[0], uv[1],
                                StationLayout.toWorld(pos, facing, local),
                                Component.m_264568_("socket.immersive_smithing." + s.name(), s.name())));
                    }
                }
                // Added after any operation or socket targets whatever the stage, and only when
                // the player holds empty tongs.
                if (smithHasTongs(false))
                    out.add(pieceTarget(Kind.PIECE, pos, facing, "take_piece"));
            }
            case TROUGH -> {
                if (be instanceof SmithsTroughBlockEntity)
                    out.add(target(Kind.WATER, 0, pos, facing, WATER, "water"));
            }
            case GRINDSTONE -> {
                // The grindstone offers controls only while it holds a piece.
                if (be instanceof SmithsGrindstoneBlockEntity stone && !stone.piece().m_41619_()) {
                    out.add(target(Kind.WHEEL, 0, pos, facing, WHEEL, "wheel"));
                    out.add(target(Kind.TAKE, 0, pos, facing, STONE_REST, "take"));
                }
            }
            default -> {
            }
        }
        return out;
    }

    /** Nearest target under the crosshair, or null. */
    @Nullable
    public static Target pick(Level level, BlockPos pos, WorkLeases.Station kind, Vec3 from, Vec3 dir) {
        // Rays reach 8 blocks. Each boxed target is intersected, and the one whose hit point is
        // closest to the eye wins.
        Vec3 to = from.m_82549_(dir.m_82490_(8.0));
        Direction facing = facing(level, pos);
        BlockEntity be = level.m_7702_(pos);
        // The anvil always takes its own path; an anvil station whose block entity has another
        // type falls through to the loop below, where list gives it no targets.
        if (kind == WorkLeases.Station.ANVIL && be instanceof SmithsAnvilBlockEntity anvil)
            return pickAnvil(level, pos, facing, anvil, from, dir);
        Target best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Target t : list(level, pos, kind)) {
            AABB local = switch (t.kind) {
                case BELLOWS -> BELLOWS;
                case BILLET, COMMIT -> TRAY;
                case DRAW -> DRAW_POINT;
                case REST -> REST;
                case BOOK -> BOOK;
                case WATER -> WATER;
                case WHEEL -> WHEEL;
                case TAKE -> STONE_REST;
                // Targets without a fixed box, which here are all the anvil kinds, are never hit
                // by this loop.
                default -> null;
            };
            if (local == null) continue;
            Optional<Vec3> hit = world(pos, facing, local).m_82371_(from, to);
            if (hit.isPresent() && hit.get().m_82557_(from) < bestDistance) {
                bestDistance = hit.get().m_82557_(from);
                best = t;
            }
        }
        return best;
    }

    /** On the anvil, operations are picked by casting the ray onto the
        work plane. */
    @Nullable
    private static Target pickAnvil(Level level, BlockPos pos, Direction facing,
                                    SmithsAnvilBlockEntity anvil, Vec3 from, Vec3 dir) {
        // Rebuilds the anvil list on every call, so held tools and piece state are read fresh each
        // time.
        List<Target> targets = list(level, pos, WorkLeases.Station.ANVIL);
        if (targets.isEmpty()) return null;
        // Loose controls get a box 0.6 wide and 0.24 tall around their marker, which list places
        // 0.06 above the work centre.
        if (targets.get(0).kind == Kind.OUTPUT || targets.get(0).kind == Kind.PLACE) {
            // Loose controls: point and hit.
            AABB box = new AABB(targets.get(0).world, targets.get(0).world).m_82377_(0.3, 0.12, 0.3);
            return box.m_82371_(from, from.m_82549_(dir.m_82490_(8.0))).isPresent()
                    ? targets.get(0) : null;
        }
        WorkpieceData piece = anvil.workpiece();
        if (piece == null) return null;
        Target lift = targets.stream()
                .filter(t -> t.kind == Kind.PIECE).findFirst().orElse(null);
        // With a hammer in either hand the lift box is skipped entirely, so a ray over the centre
        // reaches the operation plane instead.
        if (lift != null && !smithHasHammer()) {
            // Lifting the piece only applies without a hammer.
            AABB box = new AABB(lift.world, lift.world).m_82377_(0.35, 0.12, 0.35);
            if (box.m_82371_(from, from.m_82549_(dir.m_82490_(8.0))).isPresent())
                return lift;
        }
        ProcessState p = piece.process();
        WorkpieceShape shape = WorkpieceShape.of(piece);
        // Quenched pieces skip plane picking: each socket marker, and the lift marker if it is
        // still listed, is a small cube around its point, and the closest hit wins.
        if (p.stage.quenched()) {
            Target best = null;
            double bestDistance = Double.MAX_VALUE;
            for (Target t : targets) {
                Optional<Vec3> hit = new AABB(t.world, t.world).m_82400_(0.06)
                        .m_82371_(from, from.m_82549_(dir.m_82490_(8.0)));
                if (hit.isPresent() && hit.get().m_82557_(from) < bestDistance) {
                    bestDistance = hit.get().m_82557_(from);
                    best = t;
                }
            }
            return best;
        }
        // Raycast onto the work plane.
        Vec3 localFrom = StationLayout.toLocal(pos, facing, from);
        // The direction is converted by mapping a point one step along the ray and subtracting,
        // since toLocal transforms positions rather than vectors.
        Vec3 localDir = StationLayout.toLocal(pos, facing, from.m_82549_(dir)).m_82546_(localFrom);
        double planeY = 1.0 + shape.maxThickness(); // top of the piece
        // A ray parallel to the plane, or one that crosses it behind the eye (t <= 0), picks
        // nothing. Example: eye at local y 1.6 with dy -0.5 and a plane at 1.1 gives t = (1.1 -
        // 1.6) / -0.5 = 1.0.
        if (Math.abs(localDir.f_82480_) < 1.0e-5) return null;
        double t = (planeY - localFrom.f_82480_) / localDir.f_82480_;
        if (t <= 0.0) return null;
        Vec3 hit = localFrom.m_82549_(localDir.m_82490_(t));
        // Anvil space back to piece space, the inverse of pieceToAnvil.
        double px = StationLayout.ANVIL_WORK_CENTER.f_82481_ - hit.f_82481_;
        double pz = hit.f_82479_ - StationLayout.ANVIL_WORK_CENTER.f_82479_;
        // A null from toCanonical means the hit maps to no point on the piece, so nothing is
        // picked.
        float[] uv = shape.toCanonical(px, pz);
        if (uv == null) return null;
        // Canonical V to the visible face's V.
        float v = WorkpieceShape.visibleV(uv[1], p.flipped);
        // operationAt is looked up with visible-face coordinates and a negative result means no
        // operation. The returned target stores that visible v, while its world point uses the
        // canonical uv[1].
        int op = ShapingRules.operationAt(p, uv[0], v);
        if (op < 0) return null;
        ProcessProfile.Operation o = p.profile.operations().get(op);
        return new Target(Kind.OPERATION, op, uv[0], v,
                StationLayout.toWorld(pos, facing, pieceToAnvil(shape.point(uv[0], uv[1]))), AnvilActions.operationName(o));
    }

    /**
     * Shared position for PLACE and PIECE, the same spot that OUTPUT uses.
     */
    private static Target pieceTarget(Kind kind, BlockPos pos, Direction facing, String key) {
        return new Target(kind, 0, 0, 0,
                StationLayout.toWorld(pos, facing, StationLayout.ANVIL_WORK_CENTER.m_82520_(0, 0.06, 0)),
                Component.m_237115_("target.immersive_smithing." + key));
    }

    /**
     * loaded selects tongs holding a piece (true, for placing) or empty tongs (false, for taking);
     * either hand counts, and with no local player the result is false.
     */
    private static boolean smithHasTongs(boolean loaded) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return false;
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            if (stack.m_41720_() instanceof SmithingTongsItem && WorkpieceCodec.isHolding(stack) == loaded)
                return true;
        }
        return false;
    }

    /**
     * Either hand counts; with no local player there is no hammer.
     */
    private static boolean smithHasHammer() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        return player != null && (player.m_21205_().m_41720_() instanceof SmithingHammerItem
                || player.m_21206_().m_41720_() instanceof SmithingHammerItem);
    }

    /** Piece-local point to anvil-model space, where the work plane is y=1. */
    public static Vec3 pieceToAnvil(Vec3 piece) {
        // Piece x maps to anvil -z and piece z to anvil +x, both about the work centre, and piece
        // y is raised by 1. Example: piece (0.1, 0.05, 0.2) becomes (cx + 0.2, 1.05, cz - 0.1).
        return new Vec3(StationLayout.ANVIL_WORK_CENTER.f_82479_ + piece.f_82481_,
                1.0 + piece.f_82480_, StationLayout.ANVIL_WORK_CENTER.f_82481_ - piece.f_82479_);
    }

    private WorkTargets() {
    }
}
