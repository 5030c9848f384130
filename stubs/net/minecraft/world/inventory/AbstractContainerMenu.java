// Stand-in for Minecraft 1.20.1's AbstractContainerMenu: only the class, which the mod's mixin names.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
