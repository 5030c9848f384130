/*
 * Tells a client that an actor, known by entity id and UUID, has held a smithing station at a
 * position in a dimension since a given time. ClientPacketHandler.smithPose applies it on the
 * client main thread.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Smith pose sent to clients; a station of -1 is encoded as byte 0. */
public record SmithPosePacket(int actorId, UUID actor, ResourceLocation dimension,
        BlockPos pos, int instance, int station, long since) {
    /**
     * Accepts stations from -1 to one less than the count of WorkLeases.Station values, and a
     * non-negative since. -1 is the lowest encodable station because it is sent as station + 1 in
     * a single byte.
     */
    public boolean valid() {
        return station >= -1 && station < WorkLeases.Station.values().length && since >= 0L;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(actorId).m_130077_(actor).m_130085_(dimension)
                .m_130064_(pos).writeInt(instance).writeByte(station + 1);
        buf.m_130103_(since);
    }

    public static SmithPosePacket decode(FriendlyByteBuf buf) {
        return new SmithPosePacket(buf.m_130242_(), buf.m_130259_(), buf.m_130281_(),
                buf.m_130135_(), buf.readInt(), buf.readUnsignedByte() - 1, buf.m_130258_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.smithPose(this)));
        ctx.get().setPacketHandled(true);
    }
}
