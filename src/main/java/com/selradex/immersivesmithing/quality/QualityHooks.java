/*
 * Forge event handlers that put stored quality to work during play. onAttributes and onBreakSpeed
 * compute the efficacy multiplier and hand full control to the first API handler that claims the
 * stack; otherwise they fall back to scaling flat attribute modifiers or break speed. Wear is
 * rescaled when equipment-change events fire: the tag remembers the damage already seen plus a
 * fractional carry, and QualityData.apply resets that baseline. onHurt multiplies projectile
 * damage by ProjectileEfficacy, and onTooltip inserts the grade, detail lines and the maker's mark
 * below the item's name.
 */
package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.api.IShieldSmithingHandler;
import com.selradex.immersivesmithing.api.ISmithingEfficacyHandler;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.compat.epicknights.NativeProjectile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShearsItem;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.ItemAttributeModifierEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Puts quality to work on the game bus: efficacy scales attack damage, armour and mining speed
 * (or goes to an API handler that claims the stack), durability scales wear, projectiles carry
 * their launcher's efficacy, and the tooltip shows the grade and the maker's mark.
 */
@Mod.EventBusSubscriber(modid = "immersive_smithing")
public final class QualityHooks {

    /** The damage already accounted for, so only new wear is scaled. */
    private static final String WEAR = "Wear";
    /** The fraction of a point of wear carried to the next one, in [0, 1). */
    private static final String CARRY = "DurabilityCarry";

    /** Digging tools and shears: what mining speed applies to. */
    public static boolean isMiningTool(ItemStack stack) {
        // Outside an efficacy handler, onBreakSpeed scales speed only for these item types.
        return stack.m_41720_() instanceof DiggerItem || stack.m_41720_() instanceof ShearsItem;
    }

    /**
     * Stacks without quality keep their modifiers untouched. Shield handlers are asked before
     * general efficacy handlers. The first handler that claims the stack ends the method, so the
     * three built-in attribute scalings below run only when no handler claims it.
     */
    @SubscribeEvent
    public static void onAttributes(ItemAttributeModifierEvent event) {
        final ItemStack stack = event.getItemStack();
        final QualityData quality = QualityData.get(stack).orElse(null);
        if (quality == null) {
            return;
        }
        final double efficacy = QualityCalculator.efficacyMultiplier(quality);
        // A handler that claims the stack replaces the built-in scaling.
        for (IShieldSmithingHandler handler : ImmersiveSmithingAPI.shieldHandlers()) {
            if (handler.handles(stack)) {
                handler.applyShieldEfficacy(event, quality, efficacy);
                return;
            }
        }
        for (ISmithingEfficacyHandler handler : ImmersiveSmithingAPI.efficacyHandlers()) {
            if (handler.handles(stack)) {
                handler.modifyAttributes(event, quality, efficacy);
                return;
            }
        }
        scale(event, Attributes.f_22281_, efficacy);
        scale(event, Attributes.f_22284_, efficacy);
        scale(event, Attributes.f_22285_, efficacy);
    }

    /** Multiplies the item's own flat modifiers of one attribute, keeping their ids. */
    private static void scale(ItemAttributeModifierEvent event, Attribute attribute, double factor) {
        // Iterates a copy because the loop removes and adds modifiers of the same attribute. Only
        // ADDITION modifiers are rebuilt; modifiers with other operations pass through unscaled.
        // For example, a +6 modifier at efficacy 1.25 is replaced by one of +7.5.
        for (AttributeModifier modifier : new ArrayList<>(event.getModifiers().get(attribute))) {
            if (modifier.m_22217_() != AttributeModifier.Operation.ADDITION) {
                continue;
            }
            event.removeModifier(attribute, modifier);
            event.addModifier(attribute, new AttributeModifier(modifier.m_22209_(), modifier.m_22214_(),
                    modifier.m_22218_() * factor, AttributeModifier.Operation.ADDITION));
        }
    }

    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        // When an efficacy handler claims the tool, it computes the new speed itself from the
        // current speed and the block state.
        final ItemStack tool = event.getEntity().m_21205_();
        final QualityData quality = QualityData.get(tool).orElse(null);
        if (quality == null) {
            return;
        }
        final double efficacy = QualityCalculator.efficacyMultiplier(quality);
        for (ISmithingEfficacyHandler handler : ImmersiveSmithingAPI.efficacyHandlers()) {
            if (handler.handles(tool)) {
                event.setNewSpeed(handler.modifyBreakSpeed(tool, event.getState(), event.getNewSpeed(), efficacy));
                return;
            }
        }
        // Only where the tool is the right one for the block; bare-hand speed stays as it is.
        if (isMiningTool(tool) && tool.m_41691_(event.getState()) > 1.0F) {
            // For example, a speed of 8 at efficacy 0.8 becomes 6.4. The cast to float may lose a
            // little precision.
            event.setNewSpeed((float) (event.getNewSpeed() * efficacy));
        }
    }

    /** Fires whenever held or worn gear changes, which includes taking wear. */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!event.getEntity().m_9236_().m_5776_()) {
            // Only the stack being switched to is scaled; the stack it replaces is left as it was.
            wear(event.getTo());
        }
    }

    /**
     * Scales the wear taken since last seen by the durability multiplier: at 1.5 three points
     * become two, at 0.5 one becomes two. The fraction left over waits in {@code DurabilityCarry}.
     */
    static void wear(ItemStack stack) {
        final QualityData quality = QualityData.get(stack).orElse(null);
        // Returns before touching the tag when the stack has no quality or fails the m_41763_
        // check, so no WEAR baseline is ever created for such a stack.
        if (quality == null || !stack.m_41763_()) {
            return;
        }
        final CompoundTag tag = stack.m_41698_("immersive_smithing");
        // The first call on a stack only records the baseline, and scaling begins with the next
        // call that sees more damage. When damage has fallen, as after a repair, the call also
        // just resets the baseline.
        int damage = stack.m_41773_();
        // 99 = any numeric tag type; wear from before the first look is not scaled.
        if (tag.m_128425_(WEAR, 99) && damage > tag.m_128451_(WEAR)) {
            final int seen = tag.m_128451_(WEAR);
            // New points are divided by the multiplier, and the earlier carry is added. At 1.5,
            // three new points give 2.0: whole 2, carry 0. At 0.5, one point gives 2.0, so two
            // points are applied. At 1.5, a single point gives 0.667: whole 0, carry 0.667, and
            // damage stays at seen.
            final double scaled = (damage - seen) / QualityCalculator.durabilityMultiplier(quality)
                    + tag.m_128459_(CARRY);
            // The nudge keeps thirds that add up to one from falling just short of it.
            final int whole = (int) (scaled + 1e-9);
            // Math.max stops the tiny negative remainder left when the nudge rounds scaled up to
            // whole.
            tag.m_128347_(CARRY, Math.max(0.0, scaled - whole));
            // Never past the last point: the next use breaks it as usual.
            damage = Math.max(seen, Math.min(stack.m_41776_() - 1, seen + whole));
            stack.m_41721_(damage);
        }
        // WEAR is written on every path past the guard, including first visits and repairs, so the
        // next call measures only from here.
        tag.m_128405_(WEAR, damage);
    }

    /** Starts counting wear from the stack's present damage. */
    static void resetWear(ItemStack stack) {
        // Only WEAR is written here; DurabilityCarry is not cleared, so a fraction left from
        // earlier wear still counts toward the next point.
        if (stack.m_41763_()) {
            stack.m_41698_("immersive_smithing").m_128405_(WEAR, stack.m_41773_());
        }
    }

    /**
     * Damage from a projectile that carries its launcher's efficacy is scaled here, unless the
     * projectile scales its own damage.
     */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        final Entity direct = event.getSource().m_7640_();
        // A hit counts as a projectile hit when the source's m_7640_ entity is present and is not
        // the same as its m_7639_ entity. The multiplier comes from
        // ProjectileEfficacy.launchMultiplier for any such entity that does not implement
        // NativeProjectile.DirectDamage.
        if (direct != null && direct != event.getSource().m_7639_() && !(direct instanceof NativeProjectile.DirectDamage)) {
            event.setAmount((float) (event.getAmount() * ProjectileEfficacy.launchMultiplier(direct)));
        }
    }

    @SubscribeEvent
    public static void onTooltip(ItemTooltipEvent event) {
        final ItemStack stack = event.getItemStack();
        // Lines are gathered in their own list and inserted together, so they stay in the order
        // grade, detail, maker's mark.
        final List<Component> added = new ArrayList<>();
        QualityData.get(stack).ifPresent(quality -> {
            added.add(Component.m_237110_("tooltip.immersive_smithing.quality", quality.quality().displayName())
                    .m_130940_(color(quality.quality())));
            // Shift is read only on a client; a server building a tooltip shows the short form.
            if (FMLEnvironment.dist == Dist.CLIENT && Screen.m_96638_()) {
                // Each detail line shows the raw score beside its multiplier as a whole percent;
                // for example, score 75 with a 1.25 multiplier shows 125%.
                added.add(Component.m_237110_("tooltip.immersive_smithing.quality.durability", quality.forgeScore(),
                        percent(QualityCalculator.durabilityMultiplier(quality))).m_130940_(ChatFormatting.GRAY));
                added.add(Component.m_237110_("tooltip.immersive_smithing.quality.efficacy", quality.anvilScore(),
                        percent(QualityCalculator.efficacyMultiplier(quality))).m_130940_(ChatFormatting.GRAY));
            } else {
                added.add(Component.m_237115_("tooltip.immersive_smithing.quality.more").m_130940_(ChatFormatting.DARK_GRAY));
            }
        });
        MakersMark.describe(stack, added);
        // Right under the item's name.
        event.getToolTip().addAll(Math.min(1, event.getToolTip().size()), added);
    }

    private static ChatFormatting color(SmithingQuality quality) {
        // The switch names every constant with no default, so adding a grade needs a colour here
        // or this stops compiling.
        return switch (quality) {
            case FAULTY -> ChatFormatting.RED;
            case CRUDE -> ChatFormatting.GRAY;
            case STANDARD -> ChatFormatting.WHITE;
            case FINE -> ChatFormatting.GREEN;
            case MASTERWORK -> ChatFormatting.GOLD;
        };
    }

    private static String percent(double multiplier) {
        // Math.round gives a whole percent, so 0.666 shows 67%.
        return Math.round(multiplier * 100.0) + "%";
    }

    private QualityHooks() {
    }
}
