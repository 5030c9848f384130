package com.selradex.immersivesmithing.client.screen;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Drawing helpers for the smithing screens, built from vanilla GUI textures and colors.
 */
public final class VanillaGui {

    /** The stone panel background — the vanilla demo background tile. */
    public static final ResourceLocation PANEL =
            new ResourceLocation("textures/gui/demo_background.png");
    /** The generic inventory, for the bordered item slots. */
    public static final ResourceLocation SLOTS =
            new ResourceLocation("textures/gui/container/generic_54.png");
    /** The vanilla widgets atlas, used for button-styled rows. */
    public static final ResourceLocation WIDGETS =
            new ResourceLocation("textures/gui/widgets.png");
    /** The creative tabs atlas, source of the scrollbar thumb. */
    public static final ResourceLocation SCROLLER =
            new ResourceLocation("textures/gui/container/creative_inventory/tabs.png");
    /** The vanilla written-book page. */
    public static final ResourceLocation BOOK =
            new ResourceLocation("textures/gui/book.png");
    /** The furnace screen, source of the progress arrow. */
    public static final ResourceLocation FURNACE =
            new ResourceLocation("textures/gui/container/furnace.png");

    // screen text colors.
    public static final int LABEL = 0xFF404040;
    public static final int LABEL_DIM = 0xFF6B6B6B;
    public static final int ROW_TEXT = 0xFFFFFFFF;
    public static final int ROW_TEXT_DIM = 0xFFD0D0D0;
    public static final int ROW_TEXT_DISABLED = 0xFFA0A0A0;
    public static final int INK = 0xFF000000;
    public static final int INK_DIM = 0xFF4E4234;
    public static final int DISPLAY_TEXT = 0xFFE0E0E0;
    public static final int DISPLAY_TEXT_DIM = 0xFFA8A8A8;

    /** The vanilla book page texture is a fixed 192×192 region. */
    public static final int BOOK_WIDTH = 192;
    public static final int BOOK_HEIGHT = 192;

    /** The stone vanilla panel, drawn as a bordered tile. */
    public static void panel(GuiGraphics g, int x, int y, int width, int height) {
        // Stretches the 248×166 panel art to any size while keeping a 4px border.
        g.m_280260_(PANEL, x, y, width, height, 4, 248, 166, 0, 0);
    }

    /** Beveled vanilla inset — inventory/recess style: the canonical well for boxes and tracks. */
    public static void inset(GuiGraphics g, int x, int y, int width, int height) {
        // The base fill must come first; the bevel lines are drawn over it. The top-right and
        // bottom-left corner pixels stay base grey.
        g.m_280509_(x, y, x + width, y + height, 0xFF8B8B8B);
        g.m_280509_(x, y, x + width - 1, y + 1, 0xFF373737);     // top shadow
        g.m_280509_(x, y, x + 1, y + height - 1, 0xFF373737);    // left shadow
        g.m_280509_(x + 1, y + height - 1, x + width, y + height, 0xFFFFFFFF); // bottom highlight
        g.m_280509_(x + width - 1, y + 1, x + width, y + height, 0xFFFFFFFF);  // right highlight
    }

    /** A dark inset for readouts. */
    public static void display(GuiGraphics g, int x, int y, int width, int height) {
        inset(g, x, y, width, height);
        // Fills only the interior, leaving the 1px bevel visible.
        g.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF262626);
    }

    /** One vanilla item slot (18×18, taken from the generic inventory atlas). */
    public static void slot(GuiGraphics g, int x, int y) {
        // The slot art sits at (7,17) in the container atlas.
        g.m_280218_(SLOTS, x, y, 7, 17, 18, 18);
    }

    /** A row drawn as a vanilla button, using the 200×20 disabled/normal/hovered sprites. */
    public static void row(GuiGraphics g, int x, int y, int width, int height,
                           boolean enabled, boolean hovered) {
        // Rows 46, 66 and 86 are the disabled, normal and hovered sprites, 20px apart.
        int v = !enabled ? 46 : (hovered ? 86 : 66);
        // nine-sliced so the button borders keep their size at any width or height.
        g.m_280027_(WIDGETS, x, y, width, height, 20, 4, 200, 20, 0, v);
    }

    /** A vertical scrollbar: inset track plus the creative-tab thumb. */
    public static void scrollbar(GuiGraphics g, int x, int y, int height, float scroll, boolean scrollable) {
        inset(g, x, y, 14, height);
        // The 15px thumb plus a 1px border above and below leaves height − 17 of travel. For
        // example, a height of 100 gives 83.
        int travel = Math.max(0, height - 17);
        int thumbY = y + 1 + Math.round(travel * Math.max(0f, Math.min(1f, scroll)));
        // Two 12px-wide thumb sprites: 232 when scrollable, 244 otherwise.
        int thumbU = scrollable ? 232 : 244;
        g.m_280218_(SCROLLER, x + 1, thumbY, thumbU, 0, 12, 15);
    }

    /** Whether a point lands on the 14px wide scrollbar drawn at x/y/height. */
    public static boolean onScrollbar(double mouseX, double mouseY, int x, int y, int height) {
        // Half-open bounds matching the 14px track drawn by scrollbar.
        return mouseX >= x && mouseX < x + 14 && mouseY >= y && mouseY < y + height;
    }

    /** The vanilla furnace progress arrow: empty sprite base, filled from the sheet's own art. */
    public static void arrow(GuiGraphics g, int x, int y, float fraction) {
        g.m_280218_(FURNACE, x, y, 79, 34, 24, 17);
        // The fraction is clamped to 0..1, so 0.5 fills 12 of 24 px. A zero width skips the
        // overlay blit.
        int filled = Math.round(24f * Math.max(0f, Math.min(1f, fraction)));
        if (filled > 0) g.m_280218_(FURNACE, x, y, 176, 14, filled, 17);
    }

    /** A colored fill bar in an inset track. */
    public static void bar(GuiGraphics g, int x, int y, int width, int height, float fraction, int color) {
        // The inset sits 1px outside, so x/y/width/height describe the bar's interior.
        inset(g, x - 1, y - 1, width + 2, height + 2);
        g.m_280509_(x, y, x + width, y + height, 0xFF373737);
        int filled = Math.round(width * Math.max(0f, Math.min(1f, fraction)));
        if (filled > 0) {
            g.m_280509_(x, y, x + filled, y + height, color);
            // 1px highlight along the top of the fill.
            if (height > 2) g.m_280509_(x, y, x + filled, y + 1, 0x60FFFFFF);
        }
    }

    /** A horizontal groove: a grey line over a white line. */
    public static void rule(GuiGraphics g, int x, int y, int width) {
        g.m_280509_(x, y, x + width, y + 1, 0xFF8B8B8B);
        g.m_280509_(x, y + 1, x + width, y + 2, 0xFFFFFFFF);
    }

    /** The full vanilla book page. */
    public static void bookPage(GuiGraphics g, int x, int y) {
        g.m_280218_(BOOK, x, y, 0, 0, BOOK_WIDTH, BOOK_HEIGHT);
    }

    /** A vanilla text button. */
    public static Button button(int x, int y, int width, int height, Component label, Button.OnPress onPress) {
        return Button.m_253074_(label, onPress).m_252987_(x, y, width, height).m_253136_();
    }

    /** A vanilla text field at a standard height. */
    public static EditBox editBox(Font font, int x, int y, int width, Component placeholder) {
        return new EditBox(font, x, y, width, 18, placeholder);
    }

    /** The single truncation rule: append "..." after font-measured clipping. */
    public static String clipped(Font font, Component text, int maxWidth) {
        // Returns plain text via getString, so the component's styling is not carried into the
        // result.
        if (font.m_92852_(text) <= maxWidth) return text.getString();
        // Reserves room for the ellipsis. The floor of 0 keeps the budget from going negative on
        // very narrow widths.
        return font.m_92834_(text.getString(), Math.max(0, maxWidth - font.m_92895_("..."))) + "...";
    }

    /** True when a single-line label would be clipped. */
    public static boolean isClipped(Font font, Component text, int maxWidth) {
        // Uses the same measurement as clipped, so it is true exactly when clipped would append
        // "...".
        return font.m_92852_(text) > maxWidth;
    }

    /** Wraps text to the given width and draws at most maxLines rows; returns the rows drawn. */
    public static int wrapped(GuiGraphics g, Font font, Component text, int x, int y,
                              int width, int color, int maxLines) {
        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        // A negative maxLines draws nothing. Rows are 10px apart.
        int n = Math.min(lines.size(), Math.max(0, maxLines));
        for (int i = 0; i < n; i++) g.m_280649_(font, lines.get(i), x, y + i * 10, color, false);
        return n;
    }

    /** Centered wrapped text; returns the number of rows drawn. */
    public static int wrappedCentered(GuiGraphics g, Font font, Component text, int centerX, int y,
                                      int width, int color, boolean shadow) {
        List<FormattedCharSequence> lines = font.m_92923_(text, width);
        for (int i = 0; i < lines.size(); i++) {
            // Integer halving, so odd widths sit half a pixel left of centre.
            g.m_280649_(font, lines.get(i), centerX - font.m_92724_(lines.get(i)) / 2,
                    y + i * 10, color, shadow);
        }
        // Unlike wrapped, there is no row limit, so every wrapped row is drawn and counted.
        return lines.size();
    }

    /** Centered single-line shadowless text. */
    public static void centered(GuiGraphics g, Font font, Component text, int centerX, int y, int color) {
        g.m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, false);
    }
}
