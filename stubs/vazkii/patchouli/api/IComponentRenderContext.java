// Stand-in for Patchouli's IComponentRenderContext: what a book page offers a custom component.
package vazkii.patchouli.api;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Style;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

public interface IComponentRenderContext {
    /** The book's text style. */
    Style getFont();

    int getTextColor();

    int getHeaderColor();

    int getTicksInBook();

    void renderItemStack(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, ItemStack stack);

    void renderIngredient(GuiGraphics graphics, int x, int y, int mouseX, int mouseY, Ingredient ingredient);

    /** Adds a widget to the given page. */
    void addWidget(AbstractWidget widget, int pageNum);
}
