package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.WorkEventPacket;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The single emitter for work events: each event is built on the server and sent
 * to the players tracking the station's chunk.
 */
public final class WorkEvents {

    /* Event kinds carried by {@link WorkEventPacket}. */
    public static final int STRIKE = 0;
    public static final int REFUSED = 1;
    public static final int PUMP = 2;
    public static final int TURN = 3;
    public static final int DRAW = 4;
    public static final int PLACE = 5;
    public static final int TAKE = 6;
    public static final int FLIP = 7;
    public static final int FIT = 8;
    public static final int COMPLETE = 9;
    public static final int LOWER = 10;
    public static final int LIFT = 11;
    public static final int GRIND = 12;
    public static final int STAMP = 13;
    public static final int RECYCLE = 14;
    public static final int COMMIT = 15;
    public static final int CANCEL = 16;
    public static final int COLLECT = 17;
    public static final int SHAPED = 18;
    public static final int REFINED = 19;
    public static final int TYPE_COUNT = 20;

    /**
     * Accepts the kinds below TYPE_COUNT.
     */
    public static boolean validType(int type) {
        return type >= 0 && type < TYPE_COUNT;
    }

    /** Flag bit in an event's data field. */
    public static final int HEAVY_BIT = 4096;

    /** Hand codes, see {@link #handId}. */
    public static final int HAND_MAIN = 0;
    public static final int HAND_OFF = 1;
    public static final int HAND_NONE = 2;

    /** Serial number source for emitted events. */
    private static final AtomicLong SERIAL = new AtomicLong();

    /** Receives every emitted event when set; used by tests. */
    @Nullable
    private static volatile java.util.function.Consumer<WorkEventPacket> testSink;

    private WorkEvents() {}

    /**
     * Build and broadcast one work event to the players tracking the station's
     * chunk. {@code actor} and {@code hand} may be null; a negative
     * {@code sequence} is sent as zero. Without an explicit {@code piece} the
     * station's current piece is used.
     */
    public static void send(ServerLevel level, BlockPos pos, int type, @Nullable Player actor,
            @Nullable net.minecraft.world.InteractionHand hand, int sequence,
            float hx, float hy, float hz, float strength, int data, @Nullable UUID piece) {
        // Looked up once and used for both the instance and the default piece key, so both
        // describe the same block entity.
        BlockEntity be = level.m_7702_(pos);
        WorkEventPacket packet = new WorkEventPacket(
                level.m_46472_().m_135782_(),
                pos.m_7949_(),
                SmithingActionService.instanceOf(be),
                SERIAL.incrementAndGet(),
                type,
                actor != null ? actor.m_19879_() : -1,
                actor != null ? actor.m_20148_() : null,
                handId(hand),
                Math.max(0, sequence),
                hx, hy, hz,
                strength,
                data,
                piece != null ? pieceKey(piece) : pieceKey(be),
                // Stamped with the server's game time.
                level.m_46467_());

        // Read once into a local, so clearing the sink from another thread cannot null it between
        // the check and the call.
        var sink = testSink;
        if (sink != null) {
            // The sink sees the packet before it is sent, and sending still happens when a sink is
            // set.
            sink.accept(packet);
        }

        ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.TRACKING_CHUNK.with(
                        () -> level.m_46745_(pos)),
                packet);
    }

    /** Emit one event at a local hit position. */
    public static void send(ServerLevel level, BlockPos pos, int type, @Nullable Player actor,
            @Nullable net.minecraft.world.InteractionHand hand, int sequence, Vec3 local,
            float strength, int data) {
        send(level, pos, type, actor, hand, sequence,
                (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_,
                strength, data, null);
    }

    /** Emit one event carrying an explicit piece. */
    public static void send(ServerLevel level, BlockPos pos, int type, @Nullable Player actor,
            @Nullable net.minecraft.world.InteractionHand hand, int sequence, Vec3 local,
            float strength, int data, @Nullable UUID piece) {
        send(level, pos, type, actor, hand, sequence,
                (float) local.f_82479_, (float) local.f_82480_, (float) local.f_82481_,
                strength, data, piece);
    }

    /**
     * Null maps to HAND_NONE, so the packet always carries one of the three codes.
     */
    public static int handId(@Nullable net.minecraft.world.InteractionHand hand) {
        if (hand == null) {
            return HAND_NONE;
        }
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? HAND_MAIN : HAND_OFF;
    }

    @Nullable
    public static net.minecraft.world.InteractionHand hand(int id) {
        // The reverse of handId; HAND_NONE and any unknown code both give null.
        return switch (id) {
            case HAND_MAIN -> net.minecraft.world.InteractionHand.MAIN_HAND;
            case HAND_OFF -> net.minecraft.world.InteractionHand.OFF_HAND;
            default -> null;
        };
    }

    /** The arm a held hand corresponds to. */
    public static net.minecraft.world.entity.HumanoidArm arm(Player player, net.minecraft.world.InteractionHand hand) {
        // The off hand is on the side opposite the main arm.
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND
                ? player.m_5737_()
                : player.m_5737_().m_20828_();
    }

    /**
     * The hand holding an item matching {@code wanted}, or {@code fallback} when
     * neither hand does. The main hand is checked first.
     */
    @Nullable
    public static net.minecraft.world.InteractionHand holding(Player player,
            java.util.function.Predicate<net.minecraft.world.item.ItemStack> wanted,
            @Nullable net.minecraft.world.InteractionHand fallback) {
        // Enum order puts MAIN_HAND first, which gives the main hand priority.
        for (net.minecraft.world.InteractionHand hand : net.minecraft.world.InteractionHand.values()) {
            if (wanted.test(player.m_21120_(hand))) {
                return hand;
            }
        }
        return fallback;
    }

    public static net.minecraft.world.InteractionHand tongsHand(Player player) {
        net.minecraft.world.InteractionHand hand = holding(player,
                s -> s.m_41720_() instanceof com.selradex.immersivesmithing.item.SmithingTongsItem, null);
        // With tongs in neither hand, the main hand is assumed.
        return hand != null ? hand : net.minecraft.world.InteractionHand.MAIN_HAND;
    }

    public static net.minecraft.world.InteractionHand hammerHand(Player player) {
        net.minecraft.world.InteractionHand hand = holding(player,
                s -> s.m_41720_() instanceof com.selradex.immersivesmithing.item.SmithingHammerItem, null);
        // Without a hammer this falls back to the tongs hand, and then to the main hand.
        return hand != null ? hand : tongsHand(player);
    }

    /** The off hand when only the main hand holds tongs or a hammer, otherwise the main hand. */
    public static net.minecraft.world.InteractionHand freeHand(Player player) {
        boolean mainBusy = isTool(player.m_21205_());
        boolean offBusy = isTool(player.m_21206_());
        // Both busy or both free gives the main hand.
        if (mainBusy && !offBusy) return net.minecraft.world.InteractionHand.OFF_HAND;
        return net.minecraft.world.InteractionHand.MAIN_HAND;
    }

    /**
     * The hand on the side of the body facing {@code target}, switched to the
     * other hand when that one holds tongs or a hammer.
     */
    public static net.minecraft.world.InteractionHand handToward(Player player, Vec3 target) {
        double yaw = Math.toRadians(player.f_20883_);
        /* Non-allocating side test: the right vector is (-cosYaw, -sinYaw), and
         * only its sign matters for choosing between the two hands. */
        double side = (-Math.cos(yaw)) * (target.f_82479_ - player.m_20185_())
                + (-Math.sin(yaw)) * (target.f_82481_ - player.m_20189_());
        // A target exactly ahead or behind (side == 0) counts as the right side.
        net.minecraft.world.entity.HumanoidArm arm =
                side >= 0 ? net.minecraft.world.entity.HumanoidArm.RIGHT
                        : net.minecraft.world.entity.HumanoidArm.LEFT;
        net.minecraft.world.InteractionHand hand = arm == player.m_5737_()
                ? net.minecraft.world.InteractionHand.MAIN_HAND
                : net.minecraft.world.InteractionHand.OFF_HAND;
        /* The chosen hand must be working, not carrying a tool. */
        if (isTool(player.m_21120_(hand))) {
            // Swapped without checking the other hand, which may hold a tool as well.
            hand = hand == net.minecraft.world.InteractionHand.MAIN_HAND
                    ? net.minecraft.world.InteractionHand.OFF_HAND
                    : net.minecraft.world.InteractionHand.MAIN_HAND;
        }
        return hand;
    }

    /** The tongs hand, else the hammer hand. */
    public static net.minecraft.world.InteractionHand flipHand(Player player) {
        net.minecraft.world.InteractionHand tongs = holding(player,
                s -> s.m_41720_() instanceof com.selradex.immersivesmithing.item.SmithingTongsItem, null);
        // Through hammerHand this ends at the main hand when neither tool is held.
        return tongs != null ? tongs : hammerHand(player);
    }

    private static boolean isTool(net.minecraft.world.item.ItemStack stack) {
        return stack.m_41720_() instanceof com.selradex.immersivesmithing.item.SmithingTongsItem
                || stack.m_41720_() instanceof com.selradex.immersivesmithing.item.SmithingHammerItem;
    }

    /**
     * A compact key for a piece UUID, carried on event packets. Never zero, so
     * zero stands for "no piece".
     */
    public static int pieceKey(@Nullable UUID id) {
        if (id == null) {
            return 0;
        }
        // Folds 128 bits into 32 by XOR, so distinct pieces can share a key; it tells pieces apart
        // within an event stream only.
        long bits = id.getMostSignificantBits() ^ id.getLeastSignificantBits();
        int key = (int) (bits ^ (bits >>> 32));
        // A UUID that folds to 0 is sent as 1, so 0 keeps meaning "no piece".
        return key == 0 ? 1 : key;
    }

    /** The key of the station's current workpiece, or 0 when it has none. */
    public static int pieceKey(@Nullable BlockEntity be) {
        if (be instanceof com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity forge) {
            // A running job takes precedence over any resting piece.
            if (forge.job() != null) return pieceKey(forge.job().id);
            // Without a job, the piece resting in the forge.
            com.selradex.immersivesmithing.workpiece.WorkpieceData rest = forge.rest();
            return rest != null ? pieceKey(rest.id()) : 0;
        }
        if (be instanceof com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity anvil) {
            return anvil.workpiece() != null ? pieceKey(anvil.workpiece().id()) : 0;
        }
        if (be instanceof com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity trough) {
            return trough.quenchPiece() != null ? pieceKey(trough.quenchPiece().id()) : 0;
        }
        return 0;
    }

    /** Test hook: capture every emitted event. Pass null to clear. */
    public static void setTestSink(@Nullable java.util.function.Consumer<WorkEventPacket> sink) {
        testSink = sink;
    }
}
