// Stand-in for Minecraft 1.20.1's MappedRegistry: a plain ordered id <-> value map, with an optional default entry,
// and a tag table (tag -> members) that the host binds from the data packs.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import org.jetbrains.annotations.Nullable;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> holders = new IdentityHashMap<>();
    private volatile Map<TagKey<T>, List<T>> tags = Map.of();
    @Nullable
    private final ResourceLocation defaultId;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public MappedRegistry(ResourceKey<? extends Registry<T>> key, @Nullable ResourceLocation defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public synchronized T register(ResourceLocation id, T value) {
        // Registration always succeeds here, even after tags are bound, because nothing freezes
        // this registry; Minecraft's registry throws IllegalStateException once frozen.
        T old = byId.put(id, value);
        if (old != null && old != value) {
            byValue.remove(old);
            holders.remove(old);
        }
        byValue.put(value, id);
        return value;
    }

    @Override
    @Nullable
    public ResourceLocation m_7981_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? defaultId : id;
    }

    @Override
    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value == null && defaultId != null ? byId.get(defaultId) : value;
    }

    @Override
    public boolean m_7804_(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> m_6566_() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(new ArrayList<>(byId.values())).iterator();
    }

    /** The holder of a registered value (the same one each time), for tag checks. */
    public synchronized Holder.Reference<T> holder(T value) {
        return holders.computeIfAbsent(value, v -> new Holder.Reference<>(this, v));
    }

    // ---- tags ----

    /** Replaces this registry's whole tag table, as a data-pack reload does. */
    public void bindTags(Map<TagKey<T>, ? extends Collection<T>> table) {
        Map<TagKey<T>, List<T>> next = new LinkedHashMap<>();
        table.forEach((tag, members) -> next.put(tag, List.copyOf(members)));
        tags = Collections.unmodifiableMap(next);
    }

    public Map<TagKey<T>, List<T>> boundTags() {
        return tags;
    }

    boolean isInTag(T value, TagKey<T> tag) {
        List<T> members = tags.get(tag);
        if (members == null) {
            return false;
        }
        for (T member : members) {
            if (member == value) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Optional<HolderSet.Named<T>> m_203431_(TagKey<T> tag) {
        List<T> members = tags.get(tag);
        if (members == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        members.forEach(m -> holders.add(holder(m)));
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }

    @Override
    public Stream<TagKey<T>> m_203613_() {
        return tags.keySet().stream();
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
