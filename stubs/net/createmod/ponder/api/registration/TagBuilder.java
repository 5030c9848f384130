// Stand-in for Ponder's TagBuilder: a tag's title, description, icon and index place.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public interface TagBuilder {
    TagBuilder title(String title);

    TagBuilder description(String description);

    TagBuilder addToIndex();

    TagBuilder icon(ResourceLocation location);

    TagBuilder idAsIcon();

    TagBuilder item(Item item, boolean useAsIcon, boolean useAsMainItem);

    default TagBuilder item(Item item) {
        return item(item, true, true);
    }

    PonderTag register();
}
