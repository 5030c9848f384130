package com.selradex.immersivesmithing.work.presentation;

import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.SmithPosePacket;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Which smith is working which station, told to everybody tracking him.
 *
 * <p>The pose is derived from the player's {@link WorkLeases} lease and sent only when it
 * changes; a player who starts tracking a smith is sent the last state then.
 */
public final class SmithPresence {
    /** What the server has sent about this player. */
    public record State(ResourceLocation dimension, BlockPos pos, int instance,
                        int station, long since) {}

    /** The last state sent per player. */
    private static final Map<UUID, State> SENT = new HashMap<>();

    /** Sends the smith's pose if his station has changed since it was last sent. */
    public static void update(ServerPlayer player) {
        if (player instanceof FakePlayer || player.f_8906_ == null) return;
        State now = current(player);
        // One map call both records the new state and returns the previous one; a null state
        // removes the entry.
        State before = now == null ? SENT.remove(player.m_20148_()) : SENT.put(player.m_20148_(), now);
        // Records compare every field, including since, so any change there is sent again.
        if (Objects.equals(now, before)) return;
        // Nothing was sent and there is nothing to send.
        if (now == null && before == null) return;
        // Sent to trackers and to the smith himself.
        ModNetwork.CHANNEL.send(
                PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                packet(player, now));
    }

    /**
     * Sends a newly tracked smith's last state to the tracker.
     */
    public static void onStartTracking(ServerPlayer tracker, Entity target) {
        // Only players are smiths; fake trackers get nothing.
        if (!(target instanceof ServerPlayer smith) || tracker instanceof FakePlayer) return;
        State state = SENT.get(smith.m_20148_());
        // Idle smiths have no entry, so a new tracker is sent nothing for them.
        if (state == null) return;
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> tracker), packet(smith, state));
    }

    /**
     * Forgets, and sends nothing.
     */
    public static void onLogout(ServerPlayer player) {
        // Trackers are not told the pose ended.
        SENT.remove(player.m_20148_());
    }

    /**
     * Forgets a player by id.
     */
    public static void forget(UUID player) {
        SENT.remove(player);
    }

    /** Clears every player's state when the server stops. */
    public static void onServerStopping() {
        SENT.clear();
    }

    /** What was last sent about the player, or null. */
    @Nullable
    public static State sent(java.util.UUID player) {
        return SENT.get(player);
    }

    @Nullable
    private static State current(ServerPlayer player) {
        WorkLeases.Lease lease = WorkLeases.of(player);
        if (lease == null) return null;
        // The instance is 0 when the station's chunk is not loaded.
        ServerLevel level = player.f_8924_.m_129880_(lease.station.m_122640_());
        // The instance is 0 when the level is absent or m_46749_ is false for the station's
        // position.
        int instance = level != null && level.m_46749_(lease.station.m_122646_())
                ? SmithingActionService.instanceOf(level.m_7702_(lease.station.m_122646_())) : 0;
        // The station kind goes out as its ordinal, so reordering WorkLeases.Station changes what
        // receivers read.
        return new State(lease.station.m_122640_().m_135782_(), lease.station.m_122646_(),
                instance, lease.kind.ordinal(), lease.since());
    }

    private static SmithPosePacket packet(ServerPlayer player, @Nullable State state) {
        // With no state, the packet carries station -1 and instance 0; real states carry an
        // ordinal of 0 or more.
        return state == null
                ? new SmithPosePacket(player.m_19879_(), player.m_20148_(),
                player.m_9236_().m_46472_().m_135782_(), BlockPos.f_121853_, 0,
                -1, player.m_9236_().m_46467_())
                : new SmithPosePacket(player.m_19879_(), player.m_20148_(),
                state.dimension(), state.pos(), state.instance(), state.station(), state.since());
    }

    private SmithPresence() {}
}
