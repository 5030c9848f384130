// Stand-in for Minecraft 1.20.1's Holder: a registry entry's value, and its tag membership.
package net.minecraft.core;

import net.minecraft.tags.TagKey;

public interface Holder<T> {
    T m_203334_();

    boolean m_203656_(TagKey<T> tag);

    /** A value registered in a {@link MappedRegistry}; tags are read from that registry's tag table. */
    final class Reference<T> implements Holder<T> {
        private final MappedRegistry<T> registry;
        private final T value;

        Reference(MappedRegistry<T> registry, T value) {
            this.registry = registry;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public boolean m_203656_(TagKey<T> tag) {
            // Before any tags are bound this gives false; Minecraft's reference throws
            // IllegalStateException then.
            return registry.isInTag(value, tag);
        }

        @Override
        public String toString() {
            return "Reference{" + registry.m_7981_(value) + "}";
        }
    }
}
