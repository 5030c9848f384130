/*
 * Adds a guide-book card with a button that starts one tutorial lesson, optionally at a given
 * entry. resolve swaps the lesson and entry values for the book's looked-up variables, and
 * onDisplayed and draw read them. When the lesson id is unknown, the button does nothing and draw
 * prints a red notice beneath it.
 */
package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.guide.Lessons;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.IVariable;

/** A guide-book button that plays one tutorial lesson. */
public class WatchButton extends GuideCard {
	String lesson;
	@Nullable
	String entry;

	@Override
	protected void resolve(UnaryOperator<IVariable> lookup) {
		lesson = variable(lookup, lesson);
		entry = variable(lookup, entry);
	}

	public void onDisplayed(IComponentRenderContext context) {
		var target = Lessons.byId(lesson);
		// An unknown lesson still gets a label, built from the "missing" lesson key.
		var label = Component.m_237110_("book.immersive_smithing.watch", Component.m_237115_("lesson.immersive_smithing." + (target != null ? target.id() : "missing")));
		var button = Button.m_253074_(label, pressed -> {
			if (target != null) {
				// The entry is parsed as a resource location only when present; otherwise null is
				// passed.
				GuideNavigator.watch(target, entry != null ? ResourceLocation.m_135820_(entry) : null, page);
			}
		})
			.m_252987_(x, y, PAGE_WIDTH, 20)
			.m_257505_(Tooltip.m_257550_(Component.m_237115_(GuideNavigator.tutorialsAvailable()
				? "book.immersive_smithing.watch.tooltip"
				: "message.immersive_smithing.tutorials_unavailable")))
			.m_253136_();
		// True only when the lesson resolves and tutorials are available, matching the tooltip
		// choice above.
		button.f_93623_ = target != null && GuideNavigator.tutorialsAvailable();
		context.addWidget(button, page);
	}

	@Override
	protected void draw(GuiGraphics graphics, IComponentRenderContext context, float partialTick, int mouseX, int mouseY) {
		if (Lessons.byId(lesson) == null) {
			// The y + 22 offset places the notice just under the 20-pixel-high button.
			text(graphics, context, Component.m_237110_("book.immersive_smithing.card.lesson_missing", String.valueOf(lesson)).m_130940_(ChatFormatting.DARK_RED), x, y + 22, PAGE_WIDTH, context.getTextColor());
		}
	}

	@Override
	protected String describe() {
		return lesson;
	}
}
