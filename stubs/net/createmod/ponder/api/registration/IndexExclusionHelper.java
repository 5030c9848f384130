// Stand-in for Ponder's IndexExclusionHelper: items kept out of the Ponder index.
package net.createmod.ponder.api.registration;

import net.minecraft.world.item.Item;

public interface IndexExclusionHelper {
    IndexExclusionHelper exclude(Item item);
}
