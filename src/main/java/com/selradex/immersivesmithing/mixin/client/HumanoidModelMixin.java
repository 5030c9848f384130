package com.selradex.immersivesmithing.mixin.client;

import com.selradex.immersivesmithing.client.HammerClientExtensions;
import com.selradex.immersivesmithing.client.TongsClientExtensions;
import com.selradex.immersivesmithing.client.presentation.ActorPoses;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels vanilla's {@code HumanoidModel.setupAttackAnimation} while the entity
 * is stabbing with tongs or striking with a hammer, and applies the tool's own
 * pose instead.
 *
 * {@code require = 0, expect = 1}: if this fails to apply the tools simply fall
 * back to the vanilla swing (no crash); a single match is expected.
 */
@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {
    @Inject(method = {"setupAttackAnimation", "m_7884_"}, at = @At("HEAD"), cancellable = true, require = 0, expect = 1)
    private void immersive_smithing$tongsStab(LivingEntity entity, float ageInTicks, CallbackInfo ci) {
        // Cast through Object because the mixin class is not a HumanoidModel at compile time.
        HumanoidModel<?> model = (HumanoidModel<?>) (Object) this;
        // Leave the pose alone when ActorPoses controls this entity.
        if (ActorPoses.owns(entity)) {
            return;
        }
        // Tongs are checked first. If both checks hold, the stab pose is used and the hammer
        // strike is not.
        if (TongsClientExtensions.isStabbing(entity, model.f_102608_)) {
            TongsClientExtensions.applyStab(model, entity, model.f_102608_);
            // Cancel only after a tool pose is applied. In every other case the vanilla swing
            // still runs.
            ci.cancel();
        } else if (HammerClientExtensions.isHammering(entity, model.f_102608_)) {
            HammerClientExtensions.applyStrike(model, entity, model.f_102608_);
            ci.cancel();
        }
    }
}
