/*
 * Registers the smithing recipe type and its serializer on two deferred registers, both under the
 * registry name smithing. SMITHING ties recipes to SmithingRecipe, and SMITHING_SERIALIZER reads
 * them through SmithingRecipe.Serializer. register must attach both registers to the mod bus
 * before either field is resolved.
 */
package com.selradex.immersivesmithing.registry;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The forge recipe type and its serializer, both {@code immersive_smithing:smithing}.
 */
public final class ModRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(ForgeRegistries.RECIPE_TYPES, ImmersiveSmithing.MODID);
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, ImmersiveSmithing.MODID);

    /**
     * The type is created with the same id as its registry name, so the identifier the type
     * carries matches the registry entry it is stored under.
     */
    public static final RegistryObject<RecipeType<SmithingRecipe>> SMITHING = TYPES.register("smithing",
            () -> RecipeType.simple(ImmersiveSmithing.id("smithing")));
    /**
     * The constructor reference runs once, when the serializer registry event fires, and that
     * single serializer instance serves every smithing recipe.
     */
    public static final RegistryObject<RecipeSerializer<SmithingRecipe>> SMITHING_SERIALIZER =
            SERIALIZERS.register("smithing", SmithingRecipe.Serializer::new);

    /** Adds both registers to the mod bus. */
    public static void register(final IEventBus modBus) {
        TYPES.register(modBus);
        SERIALIZERS.register(modBus);
    }

    private ModRecipeTypes() {
    }
}
