// Stand-in for Minecraft 1.20.1's CraftingMenu: only the class, which the mod's mixin names.
package net.minecraft.world.inventory;

public class CraftingMenu extends AbstractContainerMenu {
}
