// Stand-in for Ponder's TagBuilder: a tag's title, description, icon and index place.
package net.createmod.ponder.api.registration;

import net.createmod.ponder.foundation.PonderTag;
import net.minecraft.world.item.Item;

public interface TagBuilder {
    TagBuilder title(String title);

    TagBuilder description(String description);

    TagBuilder addToIndex();

    TagBuilder item(Item item, boolean useAsIcon, boolean useAsMainItem);

    PonderTag register();
}
