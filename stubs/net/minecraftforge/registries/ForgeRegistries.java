// Stand-in for Forge 47's ForgeRegistries: Forge views over the BuiltInRegistries registries this mod names, and a
// host helper that posts every RegisterEvent in the game's registry order.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.eventbus.api.IEventBus;

public final class ForgeRegistries {
    private static final Map<ResourceKey<?>, ForgeRegistry<?>> BY_KEY = new LinkedHashMap<>();
    private static final Set<ResourceKey<? extends Registry<?>>> OTHER_KEYS = new LinkedHashSet<>();

    // In the game's registry order, which is the order postRegisterEvents posts them in.
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make(Registries.f_256840_, () -> BuiltInRegistries.f_256894_);
    public static final IForgeRegistry<Block> BLOCKS = make(Registries.f_256747_, () -> BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = make(Registries.f_256913_, () -> BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES = make(Registries.f_256890_, () -> BuiltInRegistries.f_257034_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = make(Registries.f_256922_, () -> BuiltInRegistries.f_257049_);
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = make(Registries.f_256954_, () -> BuiltInRegistries.f_256990_);
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = make(Registries.f_256764_, () -> BuiltInRegistries.f_256769_);

    private ForgeRegistries() {
    }

    private static <T> IForgeRegistry<T> make(ResourceKey<Registry<T>> key, Supplier<Registry<T>> registry) {
        ForgeRegistry<T> forge = new ForgeRegistry<>(key, registry);
        BY_KEY.put(key, forge);
        return forge;
    }

    /** Remembers a registry a DeferredRegister was made for, so postRegisterEvents posts it too. */
    static synchronized void noteRegistry(ResourceKey<? extends Registry<?>> key) {
        if (!BY_KEY.containsKey(key)) {
            OTHER_KEYS.add(key);
        }
    }

    /**
     * Host seam: posts a RegisterEvent on {@code modBus} for every registry, as Forge does at start: those above in
     * the game's order, then any other registry a DeferredRegister was made for (given a built-in registry here if
     * it has none yet).
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void postRegisterEvents(IEventBus modBus) {
        // Only the seven registries above and the noted ones get an event here, whereas Forge
        // posts a RegisterEvent for every registry the game has.
        for (ForgeRegistry<?> registry : new ArrayList<>(BY_KEY.values())) {
            modBus.post(new RegisterEvent(registry.getRegistryKey(), registry.vanilla()));
        }
        List<ResourceKey<? extends Registry<?>>> others;
        synchronized (ForgeRegistries.class) {
            others = new ArrayList<>(OTHER_KEYS);
        }
        for (ResourceKey key : others) {
            Registry<?> registry = BuiltInRegistries.byKey(key);
            if (registry == null) {
                registry = BuiltInRegistries.put(key, new MappedRegistry<>(key, null));
            }
            modBus.post(new RegisterEvent(key, registry));
        }
    }
}
