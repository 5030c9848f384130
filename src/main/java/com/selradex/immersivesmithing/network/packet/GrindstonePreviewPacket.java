/*
 * Sends a grindstone preview to the client and hands it to GrindstonePreviews.receive. The preview
 * holds the dimension and block position it belongs to, the piece being ground, and its durability
 * and efficacy costs.
 */
package com.selradex.immersivesmithing.network.packet;

import com.selradex.immersivesmithing.client.GrindstonePreviews;
import com.selradex.immersivesmithing.quality.GrindstonePreview;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record GrindstonePreviewPacket(GrindstonePreview preview) {
    public void encode(FriendlyByteBuf buf) {
        // The five fields are written in the order the GrindstonePreview constructor in decode
        // takes them back: dimension, position, piece, durability cost, efficacy cost.
        buf.m_130085_(preview.dimension()).m_130064_(preview.pos()).m_130055_(preview.piece()).m_130130_(preview.durabilityCost()).m_130130_(preview.efficacyCost());
    }

    public static GrindstonePreviewPacket decode(FriendlyByteBuf buf) {
        return new GrindstonePreviewPacket(new GrindstonePreview(buf.m_130281_(), buf.m_130135_(), buf.m_130267_(), buf.m_130242_(), buf.m_130242_()));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GrindstonePreviews.receive(preview));
    }
}
