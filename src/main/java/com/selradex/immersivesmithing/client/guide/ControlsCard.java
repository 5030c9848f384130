/*
 * Draws a page's list of controls, one line per action, each naming the key the player currently
 * has bound. resolve sets the view from the page's variables, and draw picks one fixed list for
 * that view, stacking lines down from the card's top so each starts where the previous one ended.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.client.work.WorkKeys;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/**
 * The controls, with the keys the player actually has bound. The view chosen
 * by the page decides which set of keys is listed.
 */
public class ControlsCard extends GuideCard {
    /**
     * Default view; null or any unrecognised name also falls back to the work list.
     */
    String view = "work";

    @Override
    protected void resolve(UnaryOperator<IVariable> lookup) {
        // variable returns the current value when the page supplies nothing or the lookup fails,
        // so "work" survives.
        view = variable(lookup, view);
    }

    @Override
    protected void draw(GuiGraphics graphics, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
        Options options = Minecraft.m_91087_().f_91066_;
        // Running top edge: each line call returns the y just below its text, which feeds the next
        // call.
        int nextY = y;
        int color = context.getTextColor();

        // "work" has no case of its own; it lands in default with any unknown name.
        switch (view == null ? "work" : view) {
            case "world" -> {
                nextY = line(graphics, context, options.f_92096_, "world.attack", nextY, color);
                nextY = line(graphics, context, options.f_92095_, "world.use", nextY, color);
                nextY = line(graphics, context, WorkKeys.FOCUS, "world.focus", nextY, color);
                // Last line of its list, so the returned y is not kept.
                line(graphics, context, WorkKeys.HELP, "help", nextY, color);
            }
            case "world_more" -> {
                nextY = line(graphics, context, WorkKeys.FLIP, "world.flip", nextY, color);
                nextY = line(graphics, context, WorkKeys.HEAVY, "world.heavy", nextY, color);
                line(graphics, context, WorkKeys.CAMERA, "world.camera", nextY, color);
            }
            case "work_more" -> {
                nextY = line(graphics, context, WorkKeys.FLIP, "work.flip", nextY, color);
                nextY = line(graphics, context, WorkKeys.HEAVY, "work.heavy", nextY, color);
                nextY = line(graphics, context, options.f_92086_, "work.move", nextY, color);
                nextY = line(graphics, context, options.f_92092_, "work.leave", nextY, color);
                line(graphics, context, WorkKeys.HELP, "help", nextY, color);
            }
            default -> {
                nextY = line(graphics, context, options.f_92096_, "work.attack", nextY, color);
                nextY = line(graphics, context, options.f_92095_, "work.use", nextY, color);
                nextY = line(graphics, context, WorkKeys.NEXT, "work.next", nextY, color);
                nextY = line(graphics, context, WorkKeys.PREVIOUS, "work.previous", nextY, color);
                line(graphics, context, WorkKeys.ACT, "work.act", nextY, color);
            }
        }
    }

    @Override
    protected String describe() {
        // Lets the base class's overflow warning tell views apart, e.g. "ControlsCard(world_more)
        // by 4 px".
        return view;
    }

    /** One "key — what it does" line; the key name is the live binding. */
    private int line(GuiGraphics graphics, IComponentRenderContext context, KeyMapping key, String what, int top, int color) {
        // The key is the fixed prefix plus the action, e.g.
        // "book.immersive_smithing.controls.work.flip", with the bound key's name passed in bold
        // as its argument.
        Component text = Component.m_237110_(
                "book.immersive_smithing.controls." + what,
                key.m_90863_().m_6881_().m_130940_(ChatFormatting.BOLD));
        // The extra pixel leaves a one-pixel gap between lines; text already records the depth
        // reached for the overflow check.
        return text(graphics, context, text, x, top, PAGE_WIDTH, color) + 1;
    }
}
