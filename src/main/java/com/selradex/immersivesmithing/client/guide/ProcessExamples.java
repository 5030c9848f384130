package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.work.ProcessProfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * A process's fittings and quench, followed by the finished parts it can produce: every smithing
 * recipe whose resolved process is this one contributes its result item, once.
 */
public class ProcessExamples extends GuideCard {
    /**
     * Raw page variable, resolved through ProcessCard.target, so "selected" works here too.
     */
    String profile;

    /** Cached scan; rerun when the manager, the knowledge generation or the recipe count changes. */
    private transient RecipeManager cachedManager;
    /**
     * These start values never match a live key, so the first draw always scans.
     */
    private transient int cachedGeneration = Integer.MIN_VALUE;
    private transient int cachedSize = -1;
    /** The process the cached list is for; "selected" follows the browser, so it can change. */
    private transient ResourceLocation cachedId;
    private transient List<ItemStack> items = List.of();

    @Override
    protected void resolve(UnaryOperator<IVariable> variables) {
        this.profile = variable(variables, profile);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float tick, int mx, int my) {
        ResourceLocation id = ProcessCard.target(profile);
        int color = context.getTextColor();
        Minecraft mc = Minecraft.m_91087_();
        int top = y;

        // What is fitted to the work and how it is quenched, read from the profile itself.
        BundledReference.Resolved r = BundledReference.resolveProfile(id);
        ProcessProfile p = r.profile();
        // An unresolved profile skips the fittings and quench block, but the examples below are
        // still attempted.
        if (p != null) {
            top = header(graphics, context, Component.m_237115_("book.immersive_smithing.card.process.finish"),
                    x, top);
            top = provenance(this, graphics, context, r.example(), top) + 2;
            if (!p.sockets().isEmpty()) {
                MutableComponent fittings = Component.m_237119_();
                for (int i = 0; i < p.sockets().size(); i++) {
                    if (i > 0) fittings.m_130946_(", ");
                    String socket = p.sockets().get(i);
                    // The socket name itself is the fallback when its key has no entry.
                    fittings.m_7220_(Component.m_264568_("socket.immersive_smithing." + socket, socket));
                }
                top = text(graphics, context,
                        Component.m_237110_("book.immersive_smithing.card.process.fittings", fittings),
                        x, top, PAGE_WIDTH, color) + 1;
            } else {
                top = text(graphics, context, Component.m_237115_("book.immersive_smithing.card.process.no_fittings"),
                        x, top, PAGE_WIDTH, color) + 1;
            }
            // Quench time in seconds and the required immersion.
            top = text(graphics, context,
                    Component.m_237110_("book.immersive_smithing.card.process.quench",
                            String.format(Locale.ROOT, "%.1f", p.quenchTicks() / 20.0), Math.round(p.immersionMin() / 10f)),
                    x, top, PAGE_WIDTH, color) + 6;
        }

        // Resolving recipes needs both a level and knowledge; without either the examples show a
        // loading note.
        if (mc.f_91073_ == null || !KnowledgeView.available()) {
            text(graphics, context, Component.m_237115_("book.immersive_smithing.card.loading"),
                    x, top, PAGE_WIDTH, color);
            return;
        }

        refresh(mc.f_91073_.m_7465_(), id);
        top = header(graphics, context, Component.m_237115_("book.immersive_smithing.card.process.examples"),
                x, top);
        if (items.isEmpty()) {
            text(graphics, context, Component.m_237115_("book.immersive_smithing.card.process.examples_none"),
                    x, top, PAGE_WIDTH, color);
            return;
        }
        // Drawn by the component: item models and tooltips.
        context.renderIngredient(graphics, x, top, mx, my, Ingredient.m_43921_(items.stream()));
        text(graphics, context,
                Component.m_237110_("book.immersive_smithing.card.process.examples_count", items.size()),
                x + 20, top + 4, 96, color);
    }

    private void refresh(RecipeManager manager, ResourceLocation id) {
        // The recipe set is what the predicate reads, so its size is part of the key — an entry
        // added after the first open should appear.
        List<SmithingRecipe> recipes = manager.m_44013_(ModRecipeTypes.SMITHING.get());
        // All four must match to reuse the list; a knowledge change can move recipes between
        // processes without the recipe count changing.
        if (manager == cachedManager && KnowledgeView.generation() == cachedGeneration
                && recipes.size() == cachedSize && id.equals(cachedId)) return;
        // Insertion order is kept, so each result item appears once, at the position of its first
        // recipe.
        Set<Item> seen = new LinkedHashSet<>();
        List<ItemStack> found = new ArrayList<>();
        for (SmithingRecipe recipe : recipes) {
            ProcessProfile resolved = KnowledgeView.resolve(recipe);
            if (resolved != null && resolved.id().equals(id) && seen.add(recipe.resultItem())) {
                found.add(new ItemStack(recipe.resultItem()));
            }
        }
        // The list is replaced with an immutable copy, so a draw never sees a half-built list.
        items = List.copyOf(found);
        cachedManager = manager;
        cachedGeneration = KnowledgeView.generation();
        cachedSize = recipes.size();
        cachedId = id;
    }

    @Override
    protected String describe() {
        return profile;
    }
}
