// Stand-in for Minecraft 1.20.1's BuiltInRegistries: only the registries this mod calls.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.MappedRegistry;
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

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> BY_KEY = new ConcurrentHashMap<>();

    public static final Registry<SoundEvent> f_256894_ = add(Registries.f_256840_, null);
    public static final Registry<Block> f_256975_ = add(Registries.f_256747_, new ResourceLocation("air"));
    public static final Registry<ParticleType<?>> f_257034_ = add(Registries.f_256890_, null);
    public static final Registry<BlockEntityType<?>> f_257049_ = add(Registries.f_256922_, null);
    public static final Registry<Item> f_257033_ = add(Registries.f_256913_, new ResourceLocation("air"));
    public static final Registry<RecipeSerializer<?>> f_256769_ = add(Registries.f_256764_, null);
    public static final Registry<RecipeType<?>> f_256990_ = add(Registries.f_256954_, null);
    public static final Registry<Enchantment> ENCHANTMENT = add(Registries.ENCHANTMENT, null);

    static {
        // The vanilla entries this mod names register themselves when their holder classes load.
        Item unused = net.minecraft.world.item.Items.f_41852_;
        RecipeType.bootstrap();
        RecipeSerializer.bootstrap();
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, ResourceLocation defaultId) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultId);
        BY_KEY.put(key, registry);
        return registry;
    }

    /** The built-in registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) BY_KEY.get(key);
    }

    /** Adds a built-in registry (for another stand-in's registry, e.g. blocks) so RegistryAccess can find it. */
    public static <T> Registry<T> put(ResourceKey<? extends Registry<T>> key, Registry<T> registry) {
        // Minecraft's built-in registries are fixed once bootstrapped and frozen; this stub takes
        // new ones at any time and freezes none.
        BY_KEY.put(key, registry);
        return registry;
    }

    private BuiltInRegistries() {
    }
}
