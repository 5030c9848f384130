package com.selradex.immersivesmithing.client.presentation.geo;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;

/**
 * The hand a tool is held in - the one thing a held item does not carry.
 *
 * <p>While a tool draws, this holds the entity holding it, and the opening of
 * a station rig that is drawing it.
 */
public final class ToolRenderContext {

    /**
     * A single slot: beginEntity overwrites any entity already set.
     */
    @Nullable
    private static LivingEntity entity;

    /** The opening of the station rig drawing a tool; NaN outside a rig's draw. */
    private static float rigOpening = Float.NaN;

    private ToolRenderContext() {
    }

    public static void beginEntity(LivingEntity living) {
        entity = living;
    }

    /**
     * Clears only if the same entity is set, so a late end for an earlier entity leaves the
     * current one in place.
     */
    public static void endEntity(LivingEntity living) {
        if (entity == living) {
            entity = null;
        }
    }

    @Nullable
    static LivingEntity entity() {
        return entity;
    }

    /**
     * The hand this context is drawing, or null when no entity is set or the
     * context is not a hand.
     */
    @Nullable
    static InteractionHand hand(ItemDisplayContext context) {
        LivingEntity living = entity;
        if (living == null) {
            return null;
        }
        HumanoidArm arm;
        switch (context) {
            case THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_RIGHT_HAND -> arm = HumanoidArm.RIGHT;
            case THIRD_PERSON_LEFT_HAND, FIRST_PERSON_LEFT_HAND -> arm = HumanoidArm.LEFT;
            // The GUI, the ground and other non-hand contexts get no hand.
            default -> arm = null;
        }
        if (arm == null) {
            return null;
        }
        // The hand depends on the entity's main arm. A left-handed entity drawn in a left-hand
        // context gives MAIN_HAND.
        return arm == living.m_5737_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }

    /**
     * Sets the rig opening for the duration of {@code draw}. Nests safely: the
     * previous value is saved and restored.
     */
    public static void withRig(float opening, Runnable draw) {
        // Saved first, and restored in finally, so an exception from draw still leaves the outer
        // value in place.
        float before = rigOpening;
        rigOpening = opening;
        try {
            draw.run();
        } finally {
            rigOpening = before;
        }
    }

    /**
     * NaN outside a rig's draw; test it with Float.isNaN, since NaN never equals itself.
     */
    static float rigOpening() {
        return rigOpening;
    }
}
