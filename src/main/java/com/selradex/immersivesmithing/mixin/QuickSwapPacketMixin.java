package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.VisorSwap;

import java.util.function.Supplier;

import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels Quick Swap's own swap packet handling and applies the swap through
 * {@link VisorSwap} on the main thread instead. {@code @Pseudo}, and gated on the
 * target version by {@link EpicMixinPlugin}.
 */
@Pseudo
@Mixin(targets = "com.ice_the_noob.quick_swap.network.SwapPacket", remap = false)
public abstract class QuickSwapPacketMixin {
    /**
     * Shadowed from the target packet. With remap = false these names must match its fields
     * exactly.
     */
    @Shadow @Final private int playerID;
    @Shadow @Final private String target;

    @Inject(method = "handle", at = @At("HEAD"), cancellable = true)
    private void immersive_smithing$validateSwap(
            Supplier<NetworkEvent.Context> ctx, CallbackInfo ci) {
        NetworkEvent.Context context = ctx.get();
        // The handler may run off the main thread, so the swap is queued onto it. Only the
        // shadowed id and target are read from the packet.
        context.enqueueWork(() ->
                VisorSwap.apply(context.getSender(), this.playerID, this.target));
        // Marking the packet handled and cancelling keeps Quick Swap's own handle body from
        // running, so the swap happens once.
        context.setPacketHandled(true);
        ci.cancel();
    }
}
