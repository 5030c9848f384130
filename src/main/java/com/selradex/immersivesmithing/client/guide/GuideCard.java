package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.IComponentRenderContext;
import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.IVariable;

/**
 * The shared base of every computed guide card: placement, the shared text
 * drawing, and a fallback line when drawing fails.
 *
 * <p>A card draws on the page's {@code 116x156} canvas. A failure in one card
 * shows an explanation in its place and leaves every other page working.
 */
public abstract class GuideCard implements ICustomComponent {
    /** The size of the page area a card draws on. */
    public static final int PAGE_WIDTH = 116;
    /**
     * Measured from the top of the page. fits() and the overflow check in render both compare
     * against it.
     */
    public static final int PAGE_HEIGHT = 156;

    /** One log line per card class, then would-be noise is dropped. */
    private static final Set<String> REPORTED = new HashSet<>();

    /** Bottom of the lowest line drawn since {@link #render} began, this card. */
    private static int deepest;

    /**
     * Each (card, amount) overflow recorded once; only the most recent are kept.
     */
    private static final Deque<String> OVERFLOWS = new ArrayDeque<>();
    /**
     * Past 64 distinct messages the oldest is dropped, so it may be logged again if it recurs.
     */
    private static final int OVERFLOW_KEEP = 64;

    /**
     * Set by build; not part of the component's saved state.
     */
    protected transient int x;
    protected transient int y;
    protected transient int page;
    /**
     * Per instance and never reset. After one failure, this card draws only the fallback and never
     * retries draw.
     */
    private transient boolean failed;

    /** Patchouli's placement hook. */
    @Override
    public void build(int componentX, int componentY, int pageNum) {
        this.x = componentX;
        this.y = componentY;
        this.page = pageNum;
    }

    /** Patchouli's resolution hook; cards pull variables by the names they declare. */
    @Override
    public void onVariablesAvailable(UnaryOperator<IVariable> lookup) {
        resolve(lookup);
    }

    /** Pull this card's variables out of the page context. */
    protected abstract void resolve(UnaryOperator<IVariable> lookup);

    /**
     * Resolves a value through the page's variables. Null or empty values come
     * back unchanged, and a lookup that fails returns the value as given.
     */
    @Nullable
    protected static String variable(UnaryOperator<IVariable> lookup, @Nullable String fallback) {
        // Null or empty values skip the lookup entirely.
        if (fallback == null || fallback.isEmpty()) {
            return fallback;
        }
        try {
            return lookup.apply(IVariable.wrap(fallback)).asString(fallback);
        } catch (RuntimeException e) {
            // A variable that will not read is a variable that did not resolve.
            return fallback;
        }
    }

    @Override
    public final void render(GuiGraphics graphics, IComponentRenderContext context,
                             float partialTick, int mouseX, int mouseY) {
        if (failed) {
            fallback(graphics, context);
            return;
        }
        try {
            // deepest is static and shared by every card. It is zeroed before each draw, so it
            // measures only the card being drawn now.
            deepest = 0;
            draw(graphics, context, partialTick, mouseX, mouseY);
            // For example, a last line ending at y=170 logs "by 14 px".
            if (deepest > PAGE_HEIGHT) {
                overflowed(deepest - PAGE_HEIGHT);
            }
        } catch (RuntimeException e) {
            failed = true;
            // Logged once per class name. A second failing card of the same class stays silent.
            if (REPORTED.add(getClass().getSimpleName())) {
                ImmersiveSmithing.LOGGER.error(
                        "Smithing Guide card {} could not be drawn; an explanation is shown instead",
                        getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Draw the card. Lines drawn through {@link #text} record how far down the
     * card reached, which catches a card spilling past the bottom of the page.
     */
    protected abstract void draw(GuiGraphics graphics, IComponentRenderContext context,
                                 float partialTick, int mouseX, int mouseY);

    /** What this card drew, for a log line: enough to tell two cards' overflows apart. */
    protected String describe() {
        return "";
    }

    private void overflowed(int by) {
        // The amount is part of the key, so the same card overflowing by a different amount logs
        // again.
        String what = getClass().getSimpleName() + "(" + describe() + ") by " + by + " px";
        if (OVERFLOWS.contains(what)) {
            return;
        }
        if (OVERFLOWS.size() >= OVERFLOW_KEEP) {
            OVERFLOWS.removeFirst();
        }
        OVERFLOWS.addLast(what);
        ImmersiveSmithing.LOGGER.warn(
                "A Smithing Guide card draws past the bottom of its page: {}", what);
    }

    /** What has overflowed so far this session. */
    public static List<String> overflows() {
        return List.copyOf(OVERFLOWS);
    }

    /** Tell the page how low the card has reached. */
    protected static void reach(int bottom) {
        deepest = Math.max(deepest, bottom);
    }

    /** How tall {@link #text} will draw this, without drawing it — for deciding to skip. */
    protected static int height(IComponentRenderContext context, Component text, int width) {
        // Nine pixels per wrapped line, the same step text() uses. Three wrapped lines measure 27.
        return font().m_92923_(text.m_6881_().m_130948_(
                context.getFont()), width).size() * 9;
    }

    /** Whether a line at this top and height still fits the page. */
    protected static boolean fits(int top, int height) {
        // A line ending exactly at 156 still fits.
        return top + height <= PAGE_HEIGHT;
    }

    /** The card's place, drawn instead of an exception. */
    private void fallback(GuiGraphics graphics, IComponentRenderContext context) {
        text(graphics, context, Component.m_237115_(
                "book.immersive_smithing.card.unavailable"), x, y, PAGE_WIDTH,
                context.getTextColor());
    }

    protected static Font font() {
        return Minecraft.m_91087_().f_91062_;
    }

    /** Word-wrapped text; returns the y after the last line. */
    protected static int text(GuiGraphics graphics, IComponentRenderContext context,
                              Component text, int left, int top, int width, int color) {
        List<FormattedCharSequence> lines = font().m_92923_(
                text.m_6881_().m_130948_(context.getFont()), width);
        for (FormattedCharSequence line : lines) {
            graphics.m_280649_(font(), line, left, top, color, false);
            // Line height is fixed at 9 and must match height().
            top += 9;
        }
        // Recorded even when nothing wrapped, leaving top unchanged.
        reach(top);
        return top;
    }

    /** A bold heading in the header colour; returns the y after it. */
    protected static int header(GuiGraphics graphics, IComponentRenderContext context,
                                Component text, int left, int top) {
        // One pixel of space below the heading.
        return text(graphics, context, text.m_6881_().m_130940_(ChatFormatting.BOLD),
                left, top, PAGE_WIDTH, context.getHeaderColor()) + 1;
    }

    /**
     * Marks whether a card shows live data or an example; returns the y after it.
     */
    protected static int provenance(GuideCard card, GuiGraphics graphics,
                                    IComponentRenderContext context, boolean example, int top) {
        Component label = Component.m_237115_(example
                ? "book.immersive_smithing.card.example"
                : "book.immersive_smithing.card.live")
                .m_130940_(ChatFormatting.ITALIC);
        // Uses a fixed colour rather than the page text colour, and always draws at the card's own
        // x.
        return text(graphics, context, label, card.x, top, PAGE_WIDTH, 0xFF7A6A55);
    }
}
