package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.FocusPacket;
import com.selradex.immersivesmithing.util.Feedback;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

/**
 * The server's answers to {@link FocusPacket}: grants or refuses a focused view of a
 * station, holding a lease on it while the view is open.
 */
public final class WorkViews {
    /** Where focus answers are delivered. */
    public interface Answers {
        /** Focus at the station was granted. */
        void opened(ServerPlayer player, BlockPos station);

        /** Focus at the station was refused or has ended. */
        void closed(ServerPlayer player, BlockPos station);
    }

    /**
     * Answers with a {@link FocusPacket}, skipping fake and disconnected players.
     */
    public static final Answers NETWORK = new Answers() {
        @Override
        public void opened(ServerPlayer player, BlockPos station) {
            send(player, new FocusPacket(true, station));
        }

        @Override
        public void closed(ServerPlayer player, BlockPos station) {
            send(player, new FocusPacket(false, station));
        }

        private void send(ServerPlayer player, FocusPacket packet) {
            // Nothing is sent to fake players or when f_8906_ is null.
            if (player instanceof FakePlayer || player.f_8906_ == null) return;
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
        }
    };

    /**
     * Volatile so that a recorder set through answerWith is seen by every thread that answers.
     */
    private static volatile Answers answers = NETWORK;

    /** Sets where answers go; null restores {@link #NETWORK}. */
    public static void answerWith(Answers recorder) {
        answers = recorder == null ? NETWORK : recorder;
    }

    static void focus(ServerPlayer player, BlockPos station, WorkLeases.Station kind,
                      BlockEntity be, int instance) {
        WorkLeases.Lease held = WorkLeases.of(player);
        // Keyed by dimension too, so the same coordinates in another dimension are a different
        // station.
        GlobalPos key = GlobalPos.m_122643_(player.m_9236_().m_46472_(), station.m_7949_());
        if (held != null && held.focused() && held.station.equals(key)) {
            // Already focused here: just keep the lease alive.
            WorkLeases.keepAlive(player, station);
            return;
        }
        // One view at a time: end the focus held elsewhere.
        if (held != null && held.focused()) WorkLeases.endFocus(player, held.station.m_122646_());

        // The station changed since the client saw it.
        if (SmithingActionService.instanceOf(be) != instance) {
            // Any earlier focus has already ended, so this and every later refusal leave the
            // player with none.
            Feedback.fail(player, "station_changed");
            refused(player, station);
            return;
        }
        // Spectators and players the station does not admit are refused.
        if (player.m_5833_() || !WorkLeases.admits(player, station, kind)) {
            refused(player, station);
            return;
        }

        // A null lease means the station could not be taken.
        if (WorkLeases.acquire(player, station, kind, true) == null) {
            refused(player, station);
        } else {
            answers.opened(player, station);
        }
    }

    static void release(ServerPlayer player, BlockPos station) {
        WorkLeases.endFocus(player, station);
    }

    static void refused(ServerPlayer player, BlockPos station) {
        // Refusal and ending both go through closed, so the receiver cannot tell them apart.
        answers.closed(player, station);
    }

    /** The lease ended while the view was open. */
    static void ended(ServerPlayer player, BlockPos station) {
        answers.closed(player, station);
    }

    private WorkViews() {}
}
