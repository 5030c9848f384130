// Stand-in for Forge 47's ICondition: a test that decides whether a data file (recipe, profile...) is loaded.
package net.minecraftforge.common.crafting.conditions;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public interface ICondition {
    ResourceLocation getID();

    boolean test(IContext context);

    /** What a condition may look at: the tags loaded by the reload in progress. */
    interface IContext {
        /** Knows no tags: every tag is empty. */
        IContext EMPTY = new IContext() {
            @Override
            public <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry) {
                return Map.of();
            }
        };

        default <T> Collection<Holder<T>> getTag(TagKey<T> key) {
            return getAllTags(key.f_203867_()).getOrDefault(key.f_203868_(), Set.of());
        }

        <T> Map<ResourceLocation, Collection<Holder<T>>> getAllTags(ResourceKey<? extends Registry<T>> registry);
    }
}
