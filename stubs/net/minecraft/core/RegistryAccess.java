// Stand-in for Minecraft 1.20.1's RegistryAccess: looks registries up by their Registries key.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess {
    /** The built-in registries (items, recipe types and serializers, ...): what a server's access returns here. */
    RegistryAccess BUILTIN = new RegistryAccess() {
        @Override
        public <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable(BuiltInRegistries.byKey(key));
        }
    };

    <E> Optional<Registry<E>> m_6632_(ResourceKey<? extends Registry<? extends E>> key);
}
