/*
 * Draws an item tag's members as one ingredient slot that the Patchouli component renders and
 * cycles, with an optional translated label beside it. The tag id comes from page variables.
 */
package com.selradex.immersivesmithing.client.guide;

import java.util.function.UnaryOperator;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.crafting.Ingredient;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * A compact strip of an item tag's members, drawn by the component, with an optional label.
 */
public class TagStrip extends GuideCard {
    String tag;
    String label;

    @Override
    protected void resolve(UnaryOperator<IVariable> variables) {
        this.tag = variable(variables, tag);
        this.label = variable(variables, label);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float tick, int mx, int my) {
        ResourceLocation id = ResourceLocation.m_135820_(tag == null ? "" : tag);
        // An unparsable id draws nothing at all, not even the empty note.
        if (id == null) return;
        Ingredient items = Ingredient.m_204132_(TagKey.m_203882_(Registries.f_256913_, id));
        // The empty check catches a tag that has no loaded members in the current registry.
        if (items.m_43947_()) {
            // A tag that resolves empty gets a note instead of silently vanishing.
            text(graphics, context, Component.m_237115_("book.immersive_smithing.card.tag.empty"),
                    x, y, PAGE_WIDTH, context.getTextColor());
            return;
        }
        context.renderIngredient(graphics, x, y, mx, my, items);
        if (label != null) {
            // The label is used as a translation key, placed 20 pixels right of the slot and
            // wrapped at 96 pixels.
            text(graphics, context, Component.m_237115_(label), x + 20, y + 4, 96, context.getTextColor());
        }
    }

    @Override
    protected String describe() {
        return tag;
    }
}
