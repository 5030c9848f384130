/*
 * Lets the artillery javelin and throwing-cross projectiles carry the stack that
 * ArtilleryThrow.stored reports for them. Picking the projectile up returns that stack, and the
 * stack travels to clients in the spawn packet. The server writes it in writeSpawnData, and the
 * client reads it back into the entity's persistent data under a fixed key.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.compat.epicknights.ArtilleryThrow;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.IEntityAdditionalSpawnData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = {
        "net.mcreator.artilleryaddon.entity.JavelinProectileEntity",
        "net.mcreator.artilleryaddon.entity.ThrowingCrossProEntity"
}, remap = false)
public abstract class ArtilleryThrownEntityMixin implements IEntityAdditionalSpawnData {

    // The projectile's own pickup code is replaced only when the stored stack passes the m_41619_
    // check; otherwise that code runs as before.
    @Inject(method = {"getPickupItem", "m_7941_"}, at = @At("HEAD"), cancellable = true)
    private void immersive_smithing$recoverStack(CallbackInfoReturnable<ItemStack> cir) {
        ItemStack stack = ArtilleryThrow.stored((Entity) (Object) this);
        if (!stack.m_41619_()) {
            cir.setReturnValue(stack);
        }
    }

    @Override
    public void writeSpawnData(FriendlyByteBuf buffer) {
        buffer.m_130055_(ArtilleryThrow.stored((Entity) (Object) this));
    }

    // The read must mirror writeSpawnData exactly, one stack out and one stack in, or the client
    // misreads the rest of the spawn packet.
    @Override
    public void readSpawnData(FriendlyByteBuf buffer) {
        ((Entity) (Object) this).getPersistentData().m_128365_(
                "immersive_smithing:artillery_thrown_stack", buffer.m_130267_().m_41739_(new CompoundTag()));
    }
}
