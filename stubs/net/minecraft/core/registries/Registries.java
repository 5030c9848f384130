// Stand-in for Minecraft 1.20.1's Registries: the registry keys this mod names.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Registries {
    public static final ResourceKey<Registry<SoundEvent>> f_256840_ = ResourceKey.m_135788_(new ResourceLocation("sound_event"));
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.m_135788_(new ResourceLocation("block"));
    public static final ResourceKey<Registry<ParticleType<?>>> f_256890_ =
            ResourceKey.m_135788_(new ResourceLocation("particle_type"));
    public static final ResourceKey<Registry<BlockEntityType<?>>> f_256922_ =
            ResourceKey.m_135788_(new ResourceLocation("block_entity_type"));
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.m_135788_(new ResourceLocation("item"));
    public static final ResourceKey<Registry<RecipeSerializer<?>>> f_256764_ =
            ResourceKey.m_135788_(new ResourceLocation("recipe_serializer"));
    public static final ResourceKey<Registry<RecipeType<?>>> f_256954_ =
            ResourceKey.m_135788_(new ResourceLocation("recipe_type"));
    public static final ResourceKey<Registry<Enchantment>> ENCHANTMENT =
            ResourceKey.m_135788_(new ResourceLocation("enchantment"));

    private Registries() {
    }
}
