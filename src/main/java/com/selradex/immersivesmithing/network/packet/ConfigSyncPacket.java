/*
 * Ships a raw TOML configuration snapshot to the client, where ClientConfigSync.apply receives the
 * bytes.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientConfigSync;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** TOML configuration snapshot applied on the client. */
public record ConfigSyncPacket(byte[] toml) {
    /**
     * Length bound of 1,048,576 bytes (1 MiB), passed to the byte-array read in decode.
     */
    private static final int MAX_BYTES = 1_048_576;

    public void encode(FriendlyByteBuf buf) { buf.m_130087_(toml); }
    public static ConfigSyncPacket decode(FriendlyByteBuf buf) { return new ConfigSyncPacket(buf.m_130101_(MAX_BYTES)); }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientConfigSync.apply(toml));
    }
}
