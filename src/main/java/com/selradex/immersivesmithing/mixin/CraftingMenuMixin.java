/*
 * Makes the vanilla crafting result inherit quality from the grid using three hooks on
 * slotChangedCraftingGrid that must run in order on one thread. The head hook saves the grid, the
 * argument hook applies QualityInheritance.inherit to the stack handed to the result container,
 * and the return hook clears the grid.
 */
package com.selradex.immersivesmithing.mixin;

import com.selradex.immersivesmithing.quality.QualityInheritance;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.inventory.ResultContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Remembers the crafting grid in a ThreadLocal for the duration of
 * CraftingMenu.slotChangedCraftingGrid, so the result stack passed to
 * ResultContainer.setItem can inherit quality from the grid's ingredients.
 */
@Mixin(CraftingMenu.class)
public abstract class CraftingMenuMixin {

    /**
     * It is static because slotChangedCraftingGrid is static. Being a ThreadLocal, it keeps client
     * and server threads, which may run the method at the same time, from seeing each other's
     * grids.
     */
    @Unique
    private static final ThreadLocal<CraftingContainer> immersive_smithing$grid = new ThreadLocal<>();

    /**
     * require = 0 lets the game load even if an injection point is not found; quality inheritance
     * is then quietly skipped.
     */
    @Inject(method = {"slotChangedCraftingGrid", "m_150546_"}, at = @At("HEAD"), require = 0)
    private static void immersive_smithing$rememberGrid(AbstractContainerMenu menu, Level level, Player player,
                                                        CraftingContainer container, ResultContainer result,
                                                        CallbackInfo ci) {
        immersive_smithing$grid.set(container);
    }

    @ModifyArg(method = {"slotChangedCraftingGrid", "m_150546_"},
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/world/inventory/ResultContainer;m_6836_(ILnet/minecraft/world/item/ItemStack;)V"),
            index = 1, require = 0)
    private static ItemStack immersive_smithing$inheritQuality(ItemStack result) {
        CraftingContainer grid = immersive_smithing$grid.get();
        // The grid is null if the head hook did not run, for example because it failed to apply;
        // the result then passes through untouched.
        if (grid != null) {
            // The return value of inherit is not used, so any change must be made on the result
            // stack itself.
            QualityInheritance.inherit(result, grid);
        }
        return result;
    }

    @Inject(method = {"slotChangedCraftingGrid", "m_150546_"}, at = @At("RETURN"), require = 0)
    private static void immersive_smithing$forgetGrid(AbstractContainerMenu menu, Level level, Player player,
                                                      CraftingContainer container, ResultContainer result,
                                                      CallbackInfo ci) {
        // If the method throws, this hook does not run, and the grid stays until the next head
        // hook overwrites it.
        immersive_smithing$grid.remove();
    }
}
