/*
 * Abstract base for the smithing tools, holding a SmithingTier that supplies durability,
 * enchantability and an extra repair ingredient. It also registers one GeckoLib controller and
 * returns a single animatable instance cache per item. A static helper applies one point of wear
 * per use but stops one point short of the maximum, so the stack is never destroyed by it.
 */
package com.selradex.immersivesmithing.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Shared tool base: tier-driven durability, enchantability and repair ingredient
 * ({@link SmithingTier#repairIngredient()}), plus the common {@link GeoItem} controller.
 */
public abstract class SmithingToolItem extends Item implements GeoItem {

    /**
     * Fixed at construction; the hammer's tooltip switch also reads it through tier().
     */
    private final SmithingTier tier;
    /** The animatable instance cache returned by getAnimatableInstanceCache(). */
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    protected SmithingToolItem(SmithingTier tier, Item.Properties props) {
        super(props);
        this.tier = tier;
    }

    public SmithingTier tier() {
        return tier;
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        // A tier durability of zero or less is raised to 1, so the stack always has a positive
        // maximum.
        return Math.max(1, tier.durability());
    }

    @Override
    public int m_6473_() {
        return tier.enchantability();
    }

    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        // The tier's ingredient is accepted in addition to whatever the base item already allows.
        return tier.repairIngredient().test(repair) || super.m_6832_(stack, repair);
    }

    // --- GeckoLib animation controller ---

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler always returns STOP and the transition length is 0, so this controller never
        // plays an animation by itself.
        controllers.add(new AnimationController<>(this, "presentation", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    /** Tool-wear policy: one use = one damage, clamped so the tool never breaks. */
    public static void wearWithoutBreaking(ItemStack stack) {
        // Stacks rejected by this check are left untouched.
        if (!stack.m_41763_()) return;
        // With a maximum of 100, damage 98 becomes 99. At 99, 99 + 1 < 100 fails, so the damage
        // stays one point below the maximum.
        if (stack.m_41773_() + 1 < stack.m_41776_()) stack.m_41721_(stack.m_41773_() + 1);
    }
}
