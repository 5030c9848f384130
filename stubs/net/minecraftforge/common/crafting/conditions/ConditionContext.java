// Stand-in for Forge 47's ConditionContext: reads tags from the registries' bound tag tables.
package net.minecraftforge.common.crafting.conditions;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ConditionContext implements ICondition.IContext {
    private final RegistryAccess registries;

    public ConditionContext(RegistryAccess registries) {
        this.registries = registries;
    }

    @Override
    public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> key) {
        Map<ResourceLocation, Collection<Holder<T>>> out = new LinkedHashMap<>();
        registries.<T>m_6632_(key).ifPresent(registry -> registry.m_203613_().forEach(tag ->
                registry.m_203431_(tag).ifPresent(set -> out.put(tag.f_203868_(), List.copyOf(set.m_203614_().toList())))));
        return out;
    }
}
