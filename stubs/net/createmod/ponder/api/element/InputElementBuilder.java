// Stand-in for Ponder's InputElementBuilder: describes an on-screen control hint.
package net.createmod.ponder.api.element;

import net.minecraft.world.item.ItemStack;

public interface InputElementBuilder {
    InputElementBuilder leftClick();

    InputElementBuilder withItem(ItemStack stack);
}
