/*
 * Carries one work event at a block from the server to the client as a fixed sequence of fields.
 * encode writes the fields in declaration order, decode reads them back in that same order, and
 * handle queues ClientPacketHandler.workEvent. valid() bounds the numeric fields, and
 * clampedStrength() gives a 0 to 1 view of strength, which valid() only requires to be finite.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.ClientPacketHandler;
import com.selradex.immersivesmithing.work.WorkEvents;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.jetbrains.annotations.Nullable;

/** Work event handled on the client; {@link #valid()} checks the field bounds. */
public record WorkEventPacket(ResourceLocation dimension, BlockPos pos, int instance, long serial,
        int type, int actorId, @Nullable UUID actor, int hand, int sequence, float x, float y,
        float z, float strength, int data, int piece, long gameTime) {

    public static final float COORDINATE_LIMIT = 4f;

    public boolean valid() {
        // Every clause must hold. For example, data 1048575 passes while data 1048576 (1 << 20)
        // fails, and a serial of 0 fails because only positive serials are accepted.
        return WorkEvents.validType(type) && hand >= 0 && hand <= WorkEvents.HAND_NONE && serial > 0L
                && validCoordinate(x) && validCoordinate(y) && validCoordinate(z) && Float.isFinite(strength)
                && data >= 0 && data < (1 << 20) && sequence >= 0 && gameTime >= 0L;
    }

    /**
     * A finite coordinate within plus or minus COORDINATE_LIMIT, so 4.5 fails.
     */
    private static boolean validCoordinate(float v) {
        return Float.isFinite(v) && Math.abs(v) <= COORDINATE_LIMIT;
    }

    public float clampedStrength() {
        // A strength of 1.7 becomes 1.0 and -0.2 becomes 0.0; values in between pass through
        // unchanged.
        return Math.max(0f, Math.min(1f, strength));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(dimension);
        buf.m_130064_(pos);
        buf.writeInt(instance);
        buf.m_130103_(serial);
        // Type and hand go out as single bytes and are read back unsigned, so only values 0 to 255
        // come back unchanged.
        buf.writeByte(type);
        // Shifted up by one, so an actorId of -1 is sent as 0; decode subtracts the one again.
        buf.m_130130_(actorId + 1);
        // This flag tells decode whether a UUID follows, which lets a null actor be sent.
        buf.writeBoolean(actor != null);
        if (actor != null) {
            buf.m_130077_(actor);
        }
        buf.writeByte(hand);
        buf.m_130130_(sequence);
        buf.writeFloat(x);
        buf.writeFloat(y);
        buf.writeFloat(z);
        buf.writeFloat(strength);
        buf.m_130130_(data);
        buf.writeInt(piece);
        buf.m_130103_(gameTime);
    }

    public static WorkEventPacket decode(FriendlyByteBuf buf) {
        ResourceLocation dimension = buf.m_130281_();
        BlockPos pos = buf.m_130135_();
        int instance = buf.readInt();
        long serial = buf.m_130258_();
        int type = buf.readUnsignedByte();
        int actorId = buf.m_130242_() - 1;
        UUID actor = buf.readBoolean() ? buf.m_130259_() : null;
        // Java evaluates constructor arguments left to right, so these reads follow the write
        // order in encode; reordering either side would misalign every later field.
        return new WorkEventPacket(dimension, pos, instance, serial, type, actorId, actor,
                buf.readUnsignedByte(), buf.m_130242_(), buf.readFloat(), buf.readFloat(),
                buf.readFloat(), buf.readFloat(), buf.m_130242_(), buf.readInt(),
                buf.m_130258_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The work is queued rather than run here, and it only executes on the client side.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPacketHandler.workEvent(this)));
        ctx.get().setPacketHandled(true);
    }
}
