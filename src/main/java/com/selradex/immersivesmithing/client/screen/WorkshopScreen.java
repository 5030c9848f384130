/*
 * Provides the scaled canvas shared by the smithing screens. On init it works out a scale from the
 * window and the design size, derives the canvas size and calls the subclass's initPanel. Each
 * frame it clears the queued tooltip, scales the pose and lets renderPanel draw with pointer
 * coordinates divided by the scale. It then draws whichever tooltip was queued, at the real
 * pointer. Mouse events are divided by the same scale and routed through the panel hooks, which
 * subclasses may override; their defaults pass the event on to the widgets.
 */
package com.selradex.immersivesmithing.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Base of the smithing screens: a canvas laid out at a design size and scaled down to fit the
 * window. Widgets and the panel's own drawing and mouse handling are all in canvas coordinates;
 * tooltips are queued while drawing and drawn last, on top, at full size.
 */
public abstract class WorkshopScreen extends Screen {
    /**
     * The size the panel is laid out for. Windows smaller than this shrink the canvas drawing to
     * fit.
     */
    private final int designWidth;
    private final int designHeight;
    /** Canvas pixels per GUI pixel is 1 / scale; scale is at most 1. */
    private float scale = 1F;
    /** The GUI size seen through the scale: at least the design size once scaled down. */
    protected int canvasWidth;
    protected int canvasHeight;

    /**
     * Tooltip lines queued during the current frame; cleared at the start of every render.
     */
    private final List<Component> tooltipLines = new ArrayList<>();
    private ItemStack tooltipStack = ItemStack.f_41583_;

    protected WorkshopScreen(Component title, int designWidth, int designHeight) {
        super(title);
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    /** Builds the panel's widgets in canvas coordinates; runs on every init and rebuild. */
    protected abstract void initPanel();

    @Override
    protected void m_7856_() {
        // Only scaled down: a window larger than the design gets a larger canvas instead.
        scale = Math.min(1F, Math.min(f_96543_ / (float) designWidth, f_96544_ / (float) designHeight));
        // The canvas size is the GUI size divided by the scale. With a 320x240 design and a
        // 400x160 GUI, scale = min(1, 1.25, 0.667) = 0.667, giving a 600x240 canvas. With a
        // 400x240 GUI the scale stays 1 and the canvas is 400x240.
        canvasWidth = Math.round(f_96543_ / scale);
        canvasHeight = Math.round(f_96544_ / scale);
        initPanel();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        // Because the tooltip is reset every frame, it shows only while renderPanel keeps queueing
        // it.
        tooltipLines.clear();
        tooltipStack = ItemStack.f_41583_;
        g.m_280168_().m_85836_();
        g.m_280168_().m_85841_(scale, scale, 1F);
        // Pointer coordinates are divided into canvas space and then cast, which truncates toward
        // zero.
        renderPanel(g, (int) (mouseX / scale), (int) (mouseY / scale), partialTick);
        g.m_280168_().m_85849_();
        // Tooltips are drawn unscaled at the real pointer, over everything else.
        if (!tooltipStack.m_41619_()) {
            g.m_280153_(f_96547_, tooltipStack, mouseX, mouseY);
        } else if (!tooltipLines.isEmpty()) {
            g.m_280666_(f_96547_, tooltipLines, mouseX, mouseY);
        }
    }

    /** Draws the panel; the base draws the widgets, so subclasses call it last. */
    protected void renderPanel(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Calls Screen's own render, not this class's override, so the widgets are drawn inside
        // the scaled pose without recursing.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Shows these lines as the tooltip of this frame. */
    protected void tooltip(List<Component> lines) {
        tooltipLines.clear();
        tooltipLines.addAll(lines);
        tooltipStack = ItemStack.f_41583_;
    }

    protected void tooltip(Component line) {
        tooltip(List.of(line));
    }

    /** Shows the stack's own tooltip as the tooltip of this frame. */
    protected void tooltip(ItemStack stack) {
        tooltipLines.clear();
        tooltipStack = stack;
    }

    /** Clips drawing to a canvas rectangle; the caller ends it with {@code g.disableScissor()}. */
    protected void scissor(GuiGraphics g, int x0, int y0, int x1, int y1) {
        // Converts the canvas corners to GUI pixels by the scale. The near corner is floored and
        // the far corner ceiled, so rounding grows the clip outward and never cuts into the
        // requested rectangle.
        g.m_280588_((int) Math.floor(x0 * scale), (int) Math.floor(y0 * scale),
                (int) Math.ceil(x1 * scale), (int) Math.ceil(y1 * scale));
    }

    // Mouse events in canvas coordinates; the base hands them to the widgets.

    protected boolean panelClicked(double mouseX, double mouseY, int button) {
        // The defaults call Screen's handlers directly, bypassing the overrides below. Those
        // overrides would otherwise divide the already-converted coordinates by the scale a second
        // time.
        return super.m_6375_(mouseX, mouseY, button);
    }

    protected boolean panelScrolled(double mouseX, double mouseY, double delta) {
        return super.m_6050_(mouseX, mouseY, delta);
    }

    protected boolean panelDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    protected boolean panelReleased(double mouseX, double mouseY, int button) {
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        return panelClicked(mouseX / scale, mouseY / scale, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        return panelScrolled(mouseX / scale, mouseY / scale, delta);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The drag deltas are scaled as well, so a dragged widget moves by canvas pixels and keeps
        // up with the pointer.
        return panelDragged(mouseX / scale, mouseY / scale, button, dragX / scale, dragY / scale);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        return panelReleased(mouseX / scale, mouseY / scale, button);
    }
}
