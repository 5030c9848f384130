/*
 * Draws one material's guide page from the client's knowledge data, keyed by the family id read
 * from the page variables. draw looks the material up through KnowledgeView. When there is none,
 * it shows a missing or loading message. Otherwise it stacks a tint swatch with the bold name,
 * provenance, a row of source items with unit counts, a fuel line and the heat section. Each step
 * starts at the y returned by the previous one; reach records how far the card went, and fits
 * decides whether the optional zone strip and default-bands note still have room.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.client.work.HeatColors;
import com.selradex.immersivesmithing.network.packet.KnowledgePacket;
import com.selradex.immersivesmithing.work.ThermalProfile;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/** A material's card: swatch, sources, fuel, thermal profile, and the heat zones. */
public class MaterialCard extends GuideCard {

    /**
     * Material id as a string; null is handled as if it were empty.
     */
    String family;

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        family = variable(lookup, family);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float partialTick, int mouseX,
                        int mouseY) {
        ResourceLocation id = ResourceLocation.m_135820_(family == null ? "" : family);
        KnowledgeView.Material m = KnowledgeView.material(id);
        int color = context.getTextColor();

        // With no material, a loading message is shown while knowledge is not yet available;
        // otherwise the id is reported as missing.
        if (m == null) {
            text(graphics, context, Component.m_237110_(KnowledgeView.available()
                    ? "book.immersive_smithing.card.material.missing"
                    : "book.immersive_smithing.card.loading", String.valueOf(family)), x, y, PAGE_WIDTH, color);
            return;
        }

        // Tint swatch.
        graphics.m_280509_(x, y + 1, x + 6, y + 7, 0xFF000000 | m.tint());
        // The name starts 9 px right, clearing the 6 px swatch plus a gap, and wraps within 107
        // px.
        int cursorY = text(graphics, context, m.name().m_6881_().m_130940_(ChatFormatting.BOLD),
                x + 9, y, 107, context.getHeaderColor()) + 1;
        cursorY = provenance(this, graphics, context, false, cursorY) + 2;

        int slotX = x;
        for (KnowledgePacket.Source source : m.sources()) {
            // Each slot needs 22 px and the next one starts 23 px on, so the row stops at the
            // first slot that would pass the page's right edge.
            if (slotX + 22 > x + PAGE_WIDTH) {
                break;
            }
            Item item = ForgeRegistries.ITEMS.getValue(source.item());
            // Sources whose item is not registered are skipped without using up a slot.
            if (item == null) {
                continue;
            }
            context.renderItemStack(graphics, slotX, cursorY, mouseX, mouseY, new ItemStack(item));
            // The unit count is right-aligned to end at slotX + 17, over the lower half of the
            // item.
            graphics.m_280056_(font(), String.valueOf(source.units()),
                    slotX + 17 - font().m_92895_(String.valueOf(source.units())), cursorY + 9, 0xFFFFFFFF, true);
            slotX += 23;
        }
        // The row takes 19 px even when no item was drawn, keeping the text below at a fixed
        // offset.
        cursorY += 19;
        reach(cursorY);

        // A fuel tag takes precedence; without one, requiresIgnition chooses between the ignition
        // and any-fuel wording.
        Component fuel = m.fuelTag() != null
                ? Component.m_237110_("book.immersive_smithing.card.material.fuel_tag", m.fuelTag().toString())
                : Component.m_237115_(m.requiresIgnition()
                        ? "book.immersive_smithing.card.material.fuel_ignite"
                        : "book.immersive_smithing.card.material.fuel_any");
        cursorY = text(graphics, context, fuel, x, cursorY, PAGE_WIDTH, color) + 3;

        // The heat bar is always drawn; the zones and the default-bands note only when they fit.
        ThermalProfile thermal = KnowledgeView.thermal(id, null);
        // The profile is fetched from KnowledgeView even when the material has none of its own; in
        // that case the default_bands note is added below.
        cursorY = heat(graphics, context, thermal, cursorY, color);
        Component note = m.thermal() == null
                ? Component.m_237115_("book.immersive_smithing.card.material.default_bands")
                        .m_130940_(ChatFormatting.DARK_GRAY)
                : null;
        // The note's wrapped height plus a 2 px gap, or nothing when there is no note.
        int noteHeight = note != null ? height(context, note, PAGE_WIDTH) + 2 : 0;
        // Zones are drawn only if the note would still fit after them, so when space is short the
        // zones are dropped and the note kept.
        if (fits(cursorY, noteHeight + ZONES_HEIGHT)) {
            cursorY = zones(graphics, thermal, cursorY, color);
        }
        if (note != null && fits(cursorY, noteHeight)) {
            text(graphics, context, note, x, cursorY + 2, PAGE_WIDTH, color);
        }
    }

    /** Draws the heat gradient with the workable and optimal bands marked. */
    private int heat(GuiGraphics graphics, IComponentRenderContext context, ThermalProfile t, int cursorY,
                     int color) {
        int width = PAGE_WIDTH;
        cursorY = text(graphics, context,
                Component.m_237115_("book.immersive_smithing.card.material.heat"), x, cursorY, width, color);
        int barY = cursorY + 1;
        for (int i = 0; i < width; i++) {
            // Maps pixel column i to a profile value as i * SCALE / width, computed in long so the
            // product cannot overflow int; the last column stays just below SCALE.
            int fraction = (int) ((long) i * ThermalProfile.SCALE / width);
            int c = HeatColors.color(fraction / (float) ThermalProfile.SCALE, 0x404040);
            graphics.m_280509_(x + i, barY, x + i + 1, barY + 6, 0xFF000000 | c);
        }
        // The workable band, and within it the optimal one.
        int lo = x + t.workableMin() * width / ThermalProfile.SCALE;
        int hi = x + t.workableMax() * width / ThermalProfile.SCALE;
        int optLo = x + t.optimalMin() * width / ThermalProfile.SCALE;
        int optHi = x + t.optimalMax() * width / ThermalProfile.SCALE;
        // Band edges are scaled the same way; each marker is at least 2 px wide so a zero-width
        // band still shows, and the optimal marker sits one pixel inside the workable one
        // vertically.
        graphics.m_280637_(lo, barY - 2, Math.max(2, hi - lo), 10, 0xFF2B2B2B);
        graphics.m_280637_(optLo, barY - 1, Math.max(2, optHi - optLo), 8, 0xFFFFFFFF);
        cursorY = barY + 9;
        // Profile values are shown divided by 100 and rounded: a workable minimum of 4550 is shown
        // as 46.
        return text(graphics, context, Component.m_237110_(
                "book.immersive_smithing.card.material.bands",
                Math.round(t.workableMin() / 100f), Math.round(t.workableMax() / 100f),
                Math.round(t.optimalMin() / 100f), Math.round(t.optimalMax() / 100f)),
                x, cursorY, width, color) + 2;
    }

    private int zones(GuiGraphics graphics, ThermalProfile t, int cursorY, int color) {
        int width = PAGE_WIDTH;
        // Sample temperatures for the three zones. Cool is midway between the workable and optimal
        // minimums (3000 and 5000 give 4000). Ideal is the middle of the optimal band. Hot is 600
        // above the workable maximum, capped at SCALE.
        int[] samples = {
                (t.workableMin() + t.optimalMin()) / 2, (t.optimalMin() + t.optimalMax()) / 2,
                Math.min(ThermalProfile.SCALE, t.workableMax() + 600)
        };
        String[] labels = {
                "book.immersive_smithing.card.material.zone_cool",
                "book.immersive_smithing.card.material.zone_ideal",
                "book.immersive_smithing.card.material.zone_hot"
        };
        // Three equal columns with 2 px gaps: a 116 px width gives 37 px columns at offsets 0, 39
        // and 78.
        int third = (width - 4) / 3;
        for (int i = 0; i < samples.length; i++) {
            int zx = x + i * (third + 2);
            int c = HeatColors.color(samples[i] / (float) ThermalProfile.SCALE, 0x505050);
            graphics.m_280509_(zx, cursorY, zx + third, cursorY + 7, 0xFF000000 | c);
            Component label = Component.m_237115_(labels[i]);
            // Each label is centred under its column, 9 px below the top of the colour block.
            graphics.m_280614_(font(), label, zx + (third - font().m_92852_(label)) / 2, cursorY + 9, color, false);
        }
        // Reach includes the labels; the caller checks fits with ZONES_HEIGHT before calling.
        reach(cursorY + ZONES_HEIGHT);
        return cursorY + ZONES_HEIGHT;
    }

    @Override
    protected String describe() {
        // The family id doubles as the card's description.
        return family;
    }

    /**
     * Height of the zone strip: the 7 px colour blocks plus the labels below them.
     */
    private static final int ZONES_HEIGHT = 20;
}
