/*
 * Declares three item tag keys under the mod id. The keys are only names: which items belong to
 * each tag comes from the tag data files loaded with the data pack. Creating them registers
 * nothing, so they can be used as soon as the class loads.
 */
package com.selradex.immersivesmithing.registry;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

/** The mod's item tags, under {@code data/immersive_smithing/tags/items/}. */
public final class ModTags {

    /** Items with no forge recipe that may still carry quality. */
    public static final TagKey<Item> QUALITY_ELIGIBLE = ItemTags.create(ImmersiveSmithing.id("quality_eligible"));
    /** Equipment that never carries quality, even when a smithing recipe makes it. */
    public static final TagKey<Item> NON_SMITHABLE_EQUIPMENT = ItemTags.create(ImmersiveSmithing.id("non_smithable_equipment"));
    /** Items that melt down to nothing. */
    public static final TagKey<Item> NON_RECYCLABLE = ItemTags.create(ImmersiveSmithing.id("non_recyclable"));

    private ModTags() {
    }
}
