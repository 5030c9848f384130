// Stand-in for JEI's IGuiHelper: makes drawables (which draw nothing here).
package mezz.jei.api.helpers;

import mezz.jei.api.gui.drawable.IDrawable;

import net.minecraft.world.item.ItemStack;

public interface IGuiHelper {
    IDrawable createBlankDrawable(int width, int height);

    IDrawable createDrawableItemStack(ItemStack ingredient);

    IDrawable getSlotDrawable();
}
