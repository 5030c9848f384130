// Stand-in for Minecraft 1.20.1's GuiGraphics: draw calls do nothing (text drawn is kept); pose() is real.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Every draw call takes its arguments and draws nothing; the text drawn is kept (drawnText) so a test can read what
 * a screen showed. pose() is a real PoseStack.
 */
public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final List<String> drawnText = new ArrayList<>();
    private final List<ItemStack> drawnItems = new ArrayList<>();
    private int scissorDepth;

    public PoseStack m_280168_() {
        return pose;
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        drawnText.add(text);
        return x + font.m_92895_(text);
    }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        drawnText.add(text.getString());
        return x + font.m_92852_(text);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        drawnText.add(Font.text(text));
        return x + font.m_92724_(text);
    }

    public void m_280153_(Font font, ItemStack stack, int x, int y) {
    }

    /** renderComponentTooltip: the lines are kept as drawn text. */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (Component line : lines) {
            drawnText.add(line.getString());
        }
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        drawnItems.add(stack);
    }

    public void m_280370_(Font font, ItemStack stack, int x, int y) {
    }

    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
    }

    public void m_280260_(ResourceLocation texture, int x, int y, int width, int height, int border,
                          int sliceWidth, int sliceHeight, int u, int v) {
    }

    public void m_280027_(ResourceLocation texture, int x, int y, int width, int height, int sideBorder,
                          int topBorder, int sliceWidth, int sliceHeight, int u, int v) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
        scissorDepth++;
    }

    public void m_280618_() {
        if (scissorDepth == 0) {
            throw new IllegalStateException("Scissor stack underflow");
        }
        scissorDepth--;
    }

    /** The text drawn so far, in order. */
    public List<String> drawnText() {
        return drawnText;
    }
}
