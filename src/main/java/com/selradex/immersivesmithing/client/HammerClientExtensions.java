/*
 * Gives smithing hammers their client hooks: every draw goes to the shared SmithingToolRenderer,
 * and isHammering and applyStrike let a model pose replace the arm swing while attackTime is above
 * zero. swingingHand and swingingArm are shared with the tongs hooks.
 */
package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.client.presentation.geo.SmithingToolRenderer;
import com.selradex.immersivesmithing.item.SmithingHammerItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Client hooks of the smithing hammers: drawn by {@link SmithingToolRenderer}, and swung overhead
 * and down onto the work in place of the vanilla swing.
 */
public final class HammerClientExtensions implements IClientItemExtensions {
    /**
     * One shared instance; the constructor is private.
     */
    public static final HammerClientExtensions INSTANCE = new HammerClientExtensions();

    private HammerClientExtensions() {
    }

    /** Routes every draw of a hammer to the tool renderer. */
    @Override
    public BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return SmithingToolRenderer.get();
    }

    /** Whether the entity is mid-swing with a hammer in the swinging hand. */
    public static boolean isHammering(LivingEntity entity, float attackTime) {
        // True only during a swing, and only when the item in the swinging hand is a hammer.
        return attackTime > 0F && entity.m_21120_(swingingHand(entity)).m_41720_() instanceof SmithingHammerItem;
    }

    /**
     * The strike pose: the arm is raised high behind the head, then brought down in front, the
     * body leaning into the blow.
     */
    public static void applyStrike(HumanoidModel<?> model, LivingEntity entity, float attackTime) {
        HumanoidArm arm = swingingArm(entity);
        // Picks the model's arm part on the swinging side.
        ModelPart part = arm == HumanoidArm.LEFT ? model.f_102812_ : model.f_102811_;
        // attackTime is clamped to 0..1 first, so values outside it give the start or end pose.
        float t = Mth.m_14036_(attackTime, 0F, 1F);
        // Eased so the head of the hammer falls fast and slows at the work.
        float fall = 1F - (1F - t) * (1F - t) * (1F - t);
        part.f_104203_ = Mth.m_14179_(fall, -2.8F, -0.6F);
        // Only the x rotation follows the swing; y is zeroed and z tilts by 0.1, mirrored for the
        // left arm.
        part.f_104204_ = 0F;
        part.f_104205_ = (arm == HumanoidArm.LEFT ? 1F : -1F) * 0.1F;
        // The body bends forward a little at the blow and straightens after it.
        model.f_102810_.f_104203_ = Mth.m_14031_(t * (float) Math.PI) * 0.2F;
    }

    static InteractionHand swingingHand(LivingEntity entity) {
        // Falls back to the main hand when f_20912_ is null.
        return entity.f_20912_ != null ? entity.f_20912_ : InteractionHand.MAIN_HAND;
    }

    static HumanoidArm swingingArm(LivingEntity entity) {
        // The main hand is on the entity's m_5737_() side, and the off hand on m_20828_() of that
        // side.
        return swingingHand(entity) == InteractionHand.MAIN_HAND ? entity.m_5737_() : entity.m_5737_().m_20828_();
    }
}
