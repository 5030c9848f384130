/*
 * Gives smithing tongs their client hooks: draws go to the same SmithingToolRenderer as the
 * hammers, the first-person hand transform shrinks the tongs to nothing while ActorPoses reports
 * that a station holds them, and isStabbing and applyStab let a model pose replace the swing. It
 * reuses the hammer hooks' swing-hand helpers, so both tools work out the swinging hand and arm
 * the same way.
 */
package com.selradex.immersivesmithing.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.selradex.immersivesmithing.client.presentation.ActorPoses;
import com.selradex.immersivesmithing.client.presentation.geo.SmithingToolRenderer;
import com.selradex.immersivesmithing.item.SmithingTongsItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client hooks of the smithing tongs: drawn by {@link SmithingToolRenderer}, thrust forward in a
 * stab in place of the vanilla swing, and hidden in hand while the trough draws them.
 */
public final class TongsClientExtensions implements IClientItemExtensions {
    /**
     * One shared instance; the constructor is private.
     */
    public static final TongsClientExtensions INSTANCE = new TongsClientExtensions();

    private TongsClientExtensions() {
    }

    /** Routes every draw of the tongs to the tool renderer. */
    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return SmithingToolRenderer.get();
    }

    /**
     * Empty tongs the trough is drawing are not drawn in the first-person hand as well: they are
     * scaled to nothing.
     */
    @Override
    public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack,
                                           float partialTick, float equipProcess, float swingProcess) {
        // Returning false leaves the normal hand transform in place.
        if (!ActorPoses.stationHoldsTool(player, stack, arm)) {
            return false;
        }
        // Zero scale on every axis, and returning true stops the usual transform from being
        // applied.
        pose.m_85841_(0F, 0F, 0F);
        return true;
    }

    /** Whether the entity is mid-swing with tongs in the swinging hand. */
    public static boolean isStabbing(LivingEntity entity, float attackTime) {
        // The same test as the hammer's, but for tongs in the swinging hand.
        return attackTime > 0F
                && entity.m_21120_(HammerClientExtensions.swingingHand(entity)).m_41720_() instanceof SmithingTongsItem;
    }

    /** The stab pose: the arm is held straight out and thrust forward and back once. */
    public static void applyStab(HumanoidModel<?> model, LivingEntity entity, float attackTime) {
        HumanoidArm arm = HammerClientExtensions.swingingArm(entity);
        ModelPart part = arm == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
        // attackTime is clamped to 0..1; reach starts and ends at 0 and is largest mid-swing,
        // where the arm is 3 units forward and raised 0.1.
        float reach = Mth.m_14031_(Mth.m_14036_(attackTime, 0F, 1F) * (float) Math.PI);
        // -1.5 holds the arm out level in front.
        part.f_104203_ = -1.5F + 0.1F * reach;
        // A small yaw of 0.1, mirrored for the left arm.
        part.f_104204_ = (arm == HumanoidArm.LEFT ? 1F : -1F) * 0.1F;
        part.f_104205_ = 0F;
        // Forward is toward negative z in model space.
        part.f_104202_ = -3F * reach;
    }
}
