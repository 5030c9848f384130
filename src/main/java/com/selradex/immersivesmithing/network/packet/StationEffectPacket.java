/*
 * Sends particle effects at a station to nearby clients. The server calls send, which delivers a
 * packet with position, type and strength to every player tracking the chunk; each client passes
 * it to ClientPacketHandler.stationEffect. The type numbers are listed in the class comment; only
 * some have named constants.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;
import com.selradex.immersivesmithing.network.ModNetwork;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Particles at a station: 0 anvil sparks, 1 quench steam and froth, 2 forge sparks, 3 tong
 * sparks, 4 smoke above, 5 firebox flame, 6 resting steam over the water.
 */
public record StationEffectPacket(BlockPos pos, int type, float strength) {
    /**
     * Named constants exist only for types 1, 2, 5 and 6; types 0, 3 and 4 are passed as plain
     * numbers.
     */
    public static final int QUENCH = 1;
    public static final int FORGE_SPARKS = 2;
    public static final int FIREBOX = 5;
    public static final int STEAM = 6;

    /** Sends the effect to every player tracking the station's chunk. */
    public static void send(ServerLevel level, BlockPos pos, int type, float strength) {
        // Only players tracking the chunk that holds pos receive the packet; every other player
        // gets nothing.
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(pos)),
                new StationEffectPacket(pos.m_7949_(), type, strength));
    }

    public void encode(FriendlyByteBuf buf) {
        // Position, then type, then strength; decode reads them in the same order.
        buf.m_130064_(pos).m_130130_(type).writeFloat(strength);
    }

    public static StationEffectPacket decode(FriendlyByteBuf buf) {
        return new StationEffectPacket(buf.m_130135_(), buf.m_130242_(), buf.readFloat());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.stationEffect(this));
    }
}
