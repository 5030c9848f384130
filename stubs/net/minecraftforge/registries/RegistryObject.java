// Stand-in for Forge 47's RegistryObject: a named entry that a DeferredRegister fills when its RegisterEvent runs.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<?>> registryKey;
    @Nullable
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<?>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    public static <T, U extends T> RegistryObject<U> create(ResourceLocation name,
                                                          ResourceKey<? extends Registry<T>> registryKey) {
        return new RegistryObject<>(name, registryKey);
    }

    void updateReference(Object registered) {
        @SuppressWarnings("unchecked")
        T cast = (T) registered;
        this.value = cast;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private T lookUp() {
        // When no value has been handed in, this stub looks the name up in the built-in registry
        // on every call; Forge's get() only returns what its register events filled in.
        if (value == null) {
            Registry<Object> registry = BuiltInRegistries.byKey((ResourceKey<? extends Registry<? extends Object>>) registryKey);
            if (registry != null && registry.m_7804_(name)) {
                value = (T) registry.m_7745_(name);
            }
        }
        return value;
    }

    @Override
    public T get() {
        T v = lookUp();
        if (v == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return v;
    }

    public ResourceLocation getId() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RegistryObject<?> other && other.name.equals(name) && other.registryKey == registryKey;
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
