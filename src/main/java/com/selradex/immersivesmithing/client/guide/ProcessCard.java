package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.work.ProcessProfile;

import java.util.List;
import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * A process made legible: the ordered operations with each removal's kind, the face it works,
 * and what it needs done first, below a small diagram of the operations.
 *
 * <p>The numbering is the process's own 1..N. Operations that would overflow the page are
 * summarised in a closing "more" line instead of being drawn.
 */
public class ProcessCard extends GuideCard {
    /**
     * Raw page variable; "selected" stands for the browser's current choice rather than a literal
     * id (see target).
     */
    String profile;

    @Override
    protected void resolve(UnaryOperator<IVariable> variables) {
        this.profile = variable(variables, profile);
    }

    /** The title a profile is known by, shared with the browser's list. */
    public static MutableComponent profileName(ResourceLocation id) {
        // The spaced path is the fallback shown when the key has no entry, e.g. "iron_sword" reads
        // "iron sword".
        String pretty = id.m_135815_().replace('_', ' ');
        // The key uses both the namespace and the path, so two namespaces with the same path get
        // separate titles.
        return Component.m_264568_("process." + id.m_135827_() + "." + id.m_135815_(), pretty);
    }

    static MutableComponent operationName(ProcessProfile.Operation o) {
        return Component.m_264568_("operation.immersive_smithing." + o.region(),
                o.region().replace('_', ' '));
    }

    static MutableComponent kindName(ProcessProfile.Kind kind) {
        return Component.m_237115_("kind.immersive_smithing." + kind.name().toLowerCase(Locale.ROOT));
    }

    static MutableComponent faceName(ProcessProfile.Face face) {
        return Component.m_237115_("face.immersive_smithing." + face.name().toLowerCase(Locale.ROOT));
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float tick, int mx, int my) {
        ResourceLocation id = target(profile);
        BundledReference.Resolved r = BundledReference.resolveProfile(id);
        int top = header(graphics, context, profileName(id), x, y);
        // With no profile, "missing" is shown only once knowledge is available; before that the
        // profile may simply not be known yet, so it reads as loading.
        if (r.profile() == null) {
            text(graphics, context,
                    Component.m_237115_(KnowledgeView.available()
                            ? "book.immersive_smithing.card.process.missing"
                            : "book.immersive_smithing.card.loading"), x, top, PAGE_WIDTH, context.getTextColor());
            return;
        }

        ProcessProfile p = r.profile();
        // Provenance first, then the diagram.
        top = provenance(this, graphics, context, r.example(), top) + 2;
        // The diagram returns its own bottom edge, so the operation list starts below however many
        // rows it drew.
        top = diagram(graphics, p, top) + 3;

        int color = context.getTextColor();
        List<ProcessProfile.Operation> ops = p.operations();
        for (int i = 0; i < ops.size(); i++) {
            ProcessProfile.Operation o = ops.get(i);
            // One line per operation: the number, the region it works, and its kind and face.
            MutableComponent line = Component.m_237113_((i + 1) + ". ")
                    .m_7220_(operationName(o).m_130940_(ChatFormatting.BOLD))
                    .m_7220_(Component.m_237113_(" "))
                    .m_7220_(Component.m_237110_("book.immersive_smithing.card.process.how",
                            kindName(o.kind()), faceName(o.face())).m_130940_(ChatFormatting.DARK_GRAY));

            if (!o.after().isEmpty()) {
                MutableComponent after = Component.m_237119_();
                for (String need : o.after()) {
                    // Prerequisites that name no operation in this process are skipped; if all are
                    // skipped, the line gets no "after" clause.
                    int dep = p.operationIndex(need);
                    if (dep < 0) continue;
                    // The separator goes only between names that were found, so skipped entries
                    // leave no stray comma.
                    if (!after.m_7360_().isEmpty()) after.m_130946_(", ");
                    after.m_7220_(operationName(ops.get(dep)));
                }
                if (!after.m_7360_().isEmpty()) {
                    line.m_7220_(Component.m_237110_("book.immersive_smithing.card.process.after", after)
                            .m_130940_(ChatFormatting.DARK_GRAY));
                }
            }

            // Stop with a "more" note when this line (plus room for that note) would overflow the page.
            int left = ops.size() - i - 1;
            // Room for the 9-pixel "more" note is reserved only while later operations remain; the
            // last line needs just its own height.
            int cost = height(context, line, PAGE_WIDTH) + (left > 0 ? 9 : 0);
            if (!fits(top, cost)) {
                // The count includes the operation that did not fit, e.g. 5 operations stopping at
                // the fourth (i = 3) report 2.
                text(graphics, context,
                        Component.m_237110_("book.immersive_smithing.card.process.more", ops.size() - i)
                                .m_130940_(ChatFormatting.DARK_GRAY), x, top, PAGE_WIDTH, color);
                break;
            }
            top = text(graphics, context, line, x, top, PAGE_WIDTH, color);
        }
    }

    /** A literal id, or the browser's selected process for "selected". */
    static ResourceLocation target(@Nullable String profile) {
        if ("selected".equals(profile)) {
            ResourceLocation selected = ProcessBrowser.selected();
            return selected != null ? selected : ImmersiveSmithing.id("generic");
        }
        ResourceLocation id = ResourceLocation.m_135820_(profile == null ? "" : profile);
        return id != null ? id : ImmersiveSmithing.id("generic");
    }

    /** Draws up to eight operations as bars: solid for the front, dashed for the back, outlined for any face. */
    private int diagram(GuiGraphics graphics, ProcessProfile p, int top) {
        // At most eight rows of 4 pixels plus a 2-pixel margin, so the backdrop is never taller
        // than 34 pixels.
        int rows = Math.min(p.operations().size(), 8);
        int height = rows * 4 + 2;
        graphics.m_280509_(x, top, x + PAGE_WIDTH, top + height, 0x33000000);
        for (int i = 0; i < rows; i++) {
            ProcessProfile.Operation o = p.operations().get(i);
            // u0 and u1 are fractions across a 114-pixel track inside a 1-pixel margin.
            int left = x + 1 + Math.round(o.u0() * 114.0F);
            // The right edge is at least 2 pixels past the left, so a zero-width operation still
            // shows: u0 = u1 = 0.5 gives x+58 to x+60.
            int right = x + 1 + Math.max(Math.round(o.u1() * 114.0F), Math.round(o.u0() * 114.0F) + 2);
            int rowTop = top + 1 + i * 4;
            // Rough kinds take one colour, FINISH another, every other kind a third.
            int color = o.kind().rough() ? 0xFFB5582A
                    : o.kind() == ProcessProfile.Kind.FINISH ? 0xFF6E8C9E : 0xFF8D6E3F;
            switch (o.face()) {
                case FRONT -> graphics.m_280509_(left, rowTop, right, rowTop + 3, color);
                case BACK -> {
                    // Back-face bars are 1-pixel strokes with 1-pixel gaps.
                    for (int px = left; px < right; px += 2) {
                        graphics.m_280509_(px, rowTop, px + 1, rowTop + 3, color);
                    }
                }
                // Any-face bars are an outline of the same span rather than a fill.
                case ANY -> graphics.m_280637_(left, rowTop, right - left, 3, color);
                default -> {
                }
            }
        }
        return top + height;
    }

    @Override
    protected String describe() {
        return profile;
    }
}
