/*
 * Carries the facts about one finished smithed item to listeners on the Forge event bus. Every
 * field is final and set once in the constructor, and the getters return them as stored. The event
 * is not marked cancellable, so listeners can read it, or alter the live result stack, but cannot
 * cancel it.
 */
package com.selradex.immersivesmithing.api.event;

import com.selradex.immersivesmithing.quality.QualityData;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

/**
 * Posted on {@code MinecraftForge.EVENT_BUS} for every finished smithed item, after its quality,
 * recycling value and maker's mark are on the stack.
 */
public class ItemSmithedEvent extends Event {
    /** The station the piece was finished at. */
    public enum Station {
        /**
         * Tells listeners which kind of station finished the piece, since the two positions alone
         * do not.
         */
        ANVIL,
        TROUGH
    }

    private final ServerPlayer smith;
    private final ItemStack result;
    private final QualityData quality;
    private final ResourceLocation recipeId;
    private final ResourceLocation family;
    private final int metalUnits;
    /**
     * Two separate positions are kept, one for the quench and one for completion; the constructor
     * does not check them for null or require them to differ.
     */
    private final BlockPos quenchPos;
    private final BlockPos completionPos;
    private final Station station;

    /**
     * Arguments are stored as passed, with no copying or validation.
     */
    public ItemSmithedEvent(final ServerPlayer smith, final ItemStack result, final QualityData quality,
                            final ResourceLocation recipeId, final ResourceLocation family, final int metalUnits,
                            final BlockPos quenchPos, final BlockPos completionPos, final Station station) {
        this.smith = smith;
        this.result = result;
        this.quality = quality;
        this.recipeId = recipeId;
        this.family = family;
        this.metalUnits = metalUnits;
        this.quenchPos = quenchPos;
        this.completionPos = completionPos;
        this.station = station;
    }

    public ServerPlayer getSmith() {
        return smith;
    }

    /** The finished stack itself; listeners may change it. */
    public ItemStack getResult() {
        return result;
    }

    public QualityData getQuality() {
        return quality;
    }

    public ResourceLocation getRecipeId() {
        return recipeId;
    }

    public ResourceLocation getFamily() {
        return family;
    }

    /**
     * Fixed at construction; a listener that changes the result stack does not change this count.
     */
    public int getMetalUnits() {
        return metalUnits;
    }

    public BlockPos getQuenchPos() {
        return quenchPos;
    }

    public BlockPos getCompletionPos() {
        return completionPos;
    }

    public Station getStation() {
        return station;
    }
}
