/*
 * Lets the player page through the process profiles known to the client, one at a time, and jump
 * to the lesson for the one shown. The list comes from KnowledgeView.profiles, sorted by lesson
 * order and then by id. One static selection is shared by every browser and is clamped to that
 * list by selected. onDisplayed adds previous and next buttons that move the selection, plus a
 * watch button that opens a lesson through GuideNavigator. draw then shows the position, name, id,
 * origin, recipe count and lesson lines between those buttons, with recipe counts taken from a
 * static cache that is rebuilt only when its inputs change.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.work.ProcessProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * Browses the process profiles loaded on this client: where each came from, how many recipes
 * use it, and a jump into the lesson that teaches it (or the general one).
 */
public class ProcessBrowser extends GuideCard {

    /** The browser's current selection. */
    @Nullable
    private static ResourceLocation selection;

    /**
     * No page variables are read; all state lives in the shared static selection.
     */
    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {}

    public static void select(@Nullable ResourceLocation profile) {
        // Stored unchecked; selected treats an unknown or null id as the first profile.
        selection = profile;
    }

    @Nullable
    public static ResourceLocation selected() {
        // The list is rebuilt on each call, so a selection whose profile is gone falls back to the
        // first; the result is null only when no profile is loaded.
        List<ResourceLocation> all = processes();
        if (all.isEmpty()) {
            return null;
        }
        if (selection != null && all.contains(selection)) {
            return selection;
        }
        return all.get(0);
    }

    /** Ordering follows the lesson order, then the id. */
    static List<ResourceLocation> processes() {
        // Copies the keys so sorting leaves the knowledge map alone; profiles with no lesson get
        // Integer.MAX_VALUE and sort after all others, ordered by id string.
        List<ResourceLocation> out = new ArrayList<>(KnowledgeView.profiles().keySet());
        out.sort(Comparator.<ResourceLocation>comparingInt(id -> {
            Lessons atlas = Lessons.forProfile(id);
            return atlas != null ? atlas.ordinal() : Integer.MAX_VALUE;
        }).thenComparing(ResourceLocation::toString));
        return out;
    }

    private static void cycle(int direction) {
        List<ResourceLocation> all = processes();
        if (all.isEmpty()) {
            return;
        }
        ResourceLocation current = selected();
        // Math.max guards an index of -1, and floorMod wraps in both directions, so moving back
        // from index 0 of 5 lands on 4.
        int index = Math.max(0, all.indexOf(current));
        selection = all.get(Math.floorMod(index + direction, all.size()));
    }

    /**
     * The arrows sit in the two top corners at 18 by 14 px, leaving the centre for the counter;
     * the watch button spans the page width at y + 120.
     */
    @Override
    public void onDisplayed(IComponentRenderContext context) {
        // The buttons are added as page widgets when the page is displayed.
        context.addWidget(Button.m_253074_(Component.m_237113_("◀"),
                b -> cycle(-1)).m_252987_(x, y, 18, 14)
                .m_257505_(Tooltip.m_257550_(
                        Component.m_237115_("book.immersive_smithing.card.browser.previous")))
                .m_253136_(), page);
        context.addWidget(Button.m_253074_(Component.m_237113_("▶"),
                b -> cycle(1)).m_252987_(x + PAGE_WIDTH - 18, y, 18, 14)
                .m_257505_(Tooltip.m_257550_(
                        Component.m_237115_("book.immersive_smithing.card.browser.next")))
                .m_253136_(), page);

        // Reads the selection when clicked rather than when built, so it follows later cycling;
        // without a mapped lesson it opens the general one, passing the overview entry and this
        // page.
        Button watch = Button
                .m_253074_(Component.m_237115_("book.immersive_smithing.card.browser.watch"), b -> {
                    ResourceLocation id = selected();
                    Lessons lesson = LessonMappings.lessonFor(id);
                    GuideNavigator.watch(lesson != null ? lesson : LessonMappings.general(),
                            ImmersiveSmithing.id("atlas/overview"), page);
                })
                .m_252987_(x, y + 120, PAGE_WIDTH, 20)
                .m_257505_(Tooltip.m_257550_(
                        Component.m_237115_(GuideNavigator.tutorialsAvailable()
                                ? "book.immersive_smithing.watch.tooltip"
                                : "message.immersive_smithing.tutorials_unavailable")))
                .m_253136_();
        // Both the tooltip and the f_93623_ flag follow tutorialsAvailable, evaluated once when
        // the page is shown.
        watch.f_93623_ = GuideNavigator.tutorialsAvailable();
        context.addWidget(watch, page);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float partialTick, int mouseX,
                        int mouseY) {
        int color = context.getTextColor();
        // Before knowledge data exists, only the loading line is drawn.
        if (!KnowledgeView.available()) {
            text(graphics, context, Component.m_237115_("book.immersive_smithing.card.loading"),
                    x, y + 18, PAGE_WIDTH, color);
            return;
        }
        List<ResourceLocation> all = processes();
        ResourceLocation id = selected();
        if (id == null) {
            text(graphics, context, Component.m_237115_("book.immersive_smithing.card.process.missing"),
                    x, y + 18, PAGE_WIDTH, color);
            return;
        }

        // Shows the 1-based position: the third of seven profiles reads 3 and 7.
        Component count = Component.m_237110_("book.immersive_smithing.card.browser.count",
                all.indexOf(id) + 1, all.size());
        // Centred between the two arrow buttons at y + 3.
        graphics.m_280614_(font(), count, x + (PAGE_WIDTH - font().m_92852_(count)) / 2, y + 3, color, false);

        int cursorY = y + 18;
        cursorY = text(graphics, context, ProcessCard.profileName(id).m_130940_(
                ChatFormatting.BOLD), x, cursorY, PAGE_WIDTH, context.getHeaderColor());
        cursorY = text(graphics, context, Component.m_237113_(id.toString())
                .m_130940_(ChatFormatting.DARK_GRAY), x, cursorY, PAGE_WIDTH, color) + 3;

        // Where it came from: bundled with the atlas, or otherwise from a data pack.
        boolean bundled = LessonMappings.inAtlas(id);
        cursorY = text(graphics, context,
                Component.m_237115_(bundled ? "book.immersive_smithing.card.browser.bundled"
                        : "book.immersive_smithing.card.browser.datapack"), x, cursorY, PAGE_WIDTH, color) + 2;

        // usedBy gives the number of smithing recipes that resolve to this profile.
        cursorY = text(graphics, context,
                Component.m_237110_("book.immersive_smithing.card.browser.used_by", usedBy(id)),
                x, cursorY, PAGE_WIDTH, color) + 2;

        // The remaining lines are drawn only if their wrapped height fits above the watch button.
        Lessons lesson = LessonMappings.lessonFor(id);
        Component taught = lesson != null
                ? Component.m_237110_("book.immersive_smithing.card.browser.lesson",
                        Component.m_237115_("lesson.immersive_smithing." + lesson.id()))
                : Component.m_237110_("book.immersive_smithing.card.browser.general",
                        Component.m_237115_("lesson.immersive_smithing."
                                + LessonMappings.general().id()));
        Component pages = Component.m_237115_("book.immersive_smithing.card.browser.facing");
        // Text must end by y + 118, two pixels above the watch button. The second check recomputes
        // the room after the lesson line, and each line is skipped whole rather than clipped.
        int room = y + 118 - cursorY;
        if (height(context, taught, PAGE_WIDTH) <= room) {
            cursorY = text(graphics, context, taught, x, cursorY, PAGE_WIDTH, color) + 2;
        }
        if (height(context, pages, PAGE_WIDTH) <= y + 118 - cursorY) {
            text(graphics, context, pages.m_6881_().m_130940_(ChatFormatting.DARK_GRAY), x,
                    cursorY, PAGE_WIDTH, color);
        }
        // Reach covers the watch button, which ends at y + 140.
        reach(y + 140);
    }

    // Recipe counts per profile, rebuilt when the recipe manager, the knowledge generation or the
    // number of recipes changes.
    private static int cachedGeneration = Integer.MIN_VALUE;
    /**
     * Initial values match nothing real, so the first call always rebuilds the counts.
     */
    private static int cachedSize = -1;
    /**
     * Immutable snapshot from the last rebuild; ids missing from it count as zero.
     */
    private static Map<ResourceLocation, Integer> uses = Map.of();

    private static int usedBy(ResourceLocation id) {
        Minecraft mc = Minecraft.m_91087_();
        // Without f_91073_ there is no recipe manager to read, so every profile counts zero.
        if (mc.f_91073_ == null) {
            return 0;
        }
        RecipeManager manager = mc.f_91073_.m_7465_();
        List<SmithingRecipe> recipes = manager.m_44013_(ModRecipeTypes.SMITHING.get());
        // Rebuilds when the manager object differs by identity, the knowledge generation moves or
        // the recipe count changes; otherwise the previous counts are reused.
        if (manager != cachedManager || cachedGeneration != KnowledgeView.generation()
                || cachedSize != recipes.size()) {
            Map<ResourceLocation, Integer> count = new HashMap<>();
            for (SmithingRecipe recipe : recipes) {
                // Recipes that resolve to no profile are not counted anywhere.
                ProcessProfile resolved = KnowledgeView.resolve(recipe);
                if (resolved != null) {
                    count.merge(resolved.id(), 1, Integer::sum);
                }
            }
            // All cache keys are updated together after the new map is complete.
            uses = Map.copyOf(count);
            cachedManager = manager;
            cachedGeneration = KnowledgeView.generation();
            cachedSize = recipes.size();
        }
        return uses.getOrDefault(id, 0);
    }

    /**
     * Held as Object only for the identity comparison in usedBy; null until the first rebuild.
     */
    @Nullable
    private static Object cachedManager = null;

    /**
     * The same overview entry that the watch button passes to GuideNavigator.
     */
    public static ResourceLocation entry() {
        return ImmersiveSmithing.id("atlas/overview");
    }
}
