/*
 * Renders a guide card on smithing quality: how grades change durability and efficacy, the grade
 * names, and grindstone refinement, with each figure read from the server config at draw time. The
 * aspect variable picks the sections: "effects" skips refinement, "refinement" skips effects, and
 * any other value draws both. Each text or header call returns the next free y, which is fed back
 * into top with small gaps.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.quality.SmithingQuality;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * The grade ladder and the grindstone. The numbers are read out of the current server config, so
 * a rebalance shows up on the page without editing it.
 */
public class QualityCard extends GuideCard {
    /**
     * Only "effects" and "refinement" are tested, so the default "all" or any unknown value shows
     * every section.
     */
    String aspect = "all"; // all | effects | refinement

    @Override
    protected void resolve(UnaryOperator<IVariable> variables) {
        this.aspect = variable(variables, aspect);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float tick, int mx, int my) {
        int color = context.getTextColor();
        int top = y;

        // Provenance note first: every number below is read from the server config.
        top = provenance(this, graphics, context, false, top) + 2;

        if (!"refinement".equals(aspect)) {
            top = header(graphics, context, Component.m_237115_("book.immersive_smithing.card.quality.effects"), x, top);
            // Minimum, midpoint and maximum as percentages; for example, multipliers 0.8 and 1.2
            // give 80%, 100% and 120%.
            top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.quality.durability",
                    percent(ServerConfig.get(ServerConfig.MINIMUM_DURABILITY_MULTIPLIER)),
                    percent(mid(ServerConfig.MINIMUM_DURABILITY_MULTIPLIER, ServerConfig.MAXIMUM_DURABILITY_MULTIPLIER)),
                    percent(ServerConfig.get(ServerConfig.MAXIMUM_DURABILITY_MULTIPLIER))), x, top, PAGE_WIDTH, color) + 1;
            top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.quality.efficacy",
                    percent(ServerConfig.get(ServerConfig.MINIMUM_EFFICACY_MULTIPLIER)),
                    percent(mid(ServerConfig.MINIMUM_EFFICACY_MULTIPLIER, ServerConfig.MAXIMUM_EFFICACY_MULTIPLIER)),
                    percent(ServerConfig.get(ServerConfig.MAXIMUM_EFFICACY_MULTIPLIER))), x, top, PAGE_WIDTH, color) + 1;
            top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.quality.faulty",
                    percent(ServerConfig.get(ServerConfig.FAULTY_DURABILITY_MULTIPLIER)),
                    percent(ServerConfig.get(ServerConfig.FAULTY_EFFICACY_MULTIPLIER))), x, top, PAGE_WIDTH, color) + 3;

            top = header(graphics, context, Component.m_237115_("book.immersive_smithing.card.quality.grades"), x, top);
            top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.quality.grade_list",
                    SmithingQuality.CRUDE.displayName(), SmithingQuality.STANDARD.displayName(),
                    SmithingQuality.FINE.displayName(), SmithingQuality.MASTERWORK.displayName()),
                    x, top, PAGE_WIDTH, color) + 3;
        }

        if (!"effects".equals(aspect)) {
            top = header(graphics, context, Component.m_237115_("book.immersive_smithing.card.quality.refinement"), x, top);
            // With the grindstone disabled, only the off note is drawn, and the step, cost and
            // quote lines are skipped by returning.
            if (!ServerConfig.get(ServerConfig.ENABLE_SMITH_GRINDSTONE)) {
                text(graphics, context, Component.m_237115_("book.immersive_smithing.card.quality.grindstone_off"),
                        x, top, PAGE_WIDTH, color);
                return;
            }
            // Pass ticks are shown as seconds to one decimal, so 30 ticks reads "1.5".
            top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.quality.step",
                    ServerConfig.get(ServerConfig.GRINDSTONE_SCORE_STEP),
                    String.format(Locale.ROOT, "%.1f", ServerConfig.get(ServerConfig.GRINDSTONE_PASS_TICKS) / 20.0)),
                    x, top, PAGE_WIDTH, color) + 1;
            top = text(graphics, context, Component.m_237110_("book.immersive_smithing.card.quality.cost",
                    ServerConfig.get(ServerConfig.GRINDSTONE_BASE_LEVEL_COST),
                    ServerConfig.get(ServerConfig.GRINDSTONE_SCORE_PER_EXTRA_LEVEL)), x, top, PAGE_WIDTH, color) + 1;
            // Flavor, colored so it does not read as rule.
            text(graphics, context,
                    Component.m_237115_("book.immersive_smithing.card.quality.quote").m_130940_(ChatFormatting.DARK_GRAY),
                    x, top, PAGE_WIDTH, color);
        }
    }

    /**
     * Rounds to a whole percent, so 1.125 becomes 113% because Math.round rounds halves up.
     */
    private static String percent(double multiplier) {
        return Math.round(multiplier * 100.0) + "%";
    }

    /**
     * Averages the two config values, read fresh on each call, so a config change shows up on the
     * next frame.
     */
    private static double mid(ForgeConfigSpec.DoubleValue min,
                              ForgeConfigSpec.DoubleValue max) {
        return (ServerConfig.get(min) + ServerConfig.get(max)) / 2.0;
    }

    @Override
    protected String describe() {
        return aspect;
    }
}
