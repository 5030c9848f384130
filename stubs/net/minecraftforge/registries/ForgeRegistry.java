// Stand-in for Forge 47's ForgeRegistry: an IForgeRegistry over the matching BuiltInRegistries registry.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final Supplier<Registry<V>> registry;

    ForgeRegistry(ResourceKey<Registry<V>> key, Supplier<Registry<V>> registry) {
        this.key = key;
        this.registry = registry;
    }

    /** The game registry this one stands over. */
    public Registry<V> vanilla() {
        return registry.get();
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public ResourceLocation getRegistryName() {
        return key.m_135782_();
    }

    @Override
    public boolean containsKey(ResourceLocation key) {
        return vanilla().m_7804_(key);
    }

    @Override
    @Nullable
    public V getValue(ResourceLocation key) {
        return vanilla().m_7745_(key);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(V value) {
        return vanilla().m_7981_(value);
    }

    @Override
    public Collection<V> getValues() {
        // Copies the game registry into a new modifiable list on every call, which iterator also
        // walks, where Forge's ForgeRegistry gives an unmodifiable view of its own entries.
        List<V> values = new ArrayList<>();
        vanilla().forEach(values::add);
        return values;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + getRegistryName() + "]";
    }
}
