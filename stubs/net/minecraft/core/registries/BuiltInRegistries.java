// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only the registries this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;

public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(new ResourceLocation("air"));
    public static final Registry<RecipeSerializer<?>> f_256769_ = new MappedRegistry<>(null);

    private BuiltInRegistries() {
    }
}
