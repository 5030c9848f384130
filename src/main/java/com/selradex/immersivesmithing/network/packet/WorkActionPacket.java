/*
 * Sends a player's smithing action to the server: the work position, instance, action ordinal,
 * sequence, target, two float coordinates u and v, and a flag byte. The server calls
 * SmithingActionService.handle with it on the main thread when a sending player exists.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.WorkAction;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record WorkActionPacket(BlockPos pos, int instance, int action, int sequence, int target,
        float u, float v, int flags) {
    /**
     * Stores the enum's ordinal, so both sides rely on WorkAction's declaration order.
     */
    public WorkActionPacket(BlockPos pos, int instance, WorkAction action, int sequence, int target,
            float u, float v, int flags) {
        this(pos, instance, action.ordinal(), sequence, target, u, v, flags);
    }
    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(pos).writeInt(instance).writeByte(action);
        buf.m_130130_(sequence)
                .m_130130_(target + 1).writeFloat(u).writeFloat(v).writeByte(flags);
    }
    public static WorkActionPacket decode(FriendlyByteBuf buf) {
        return new WorkActionPacket(buf.m_130135_(), buf.readInt(), buf.readUnsignedByte(),
                buf.m_130242_(), Math.min(buf.m_130242_(), 64) - 1, buf.readFloat(),
                buf.readFloat(), buf.readUnsignedByte());
    }
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        ServerPlayer player = context.getSender();
        context.enqueueWork(() -> {
            if (player != null) SmithingActionService.handle(player, this);
        });
        context.setPacketHandled(true);
    }
}
