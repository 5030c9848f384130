// Stand-in for Minecraft 1.20.1's CraftingContainer: a crafting grid, read as a Container.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public interface CraftingContainer extends Container {
}
