package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.client.work.WorkHud;
import com.selradex.immersivesmithing.config.ClientConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Station notices, drawn as our own HUD text: an ambient column above the hotbar, or inside the
 * work view's free column while that view is open.
 */
@Mod.EventBusSubscriber(modid = "immersive_smithing", value = Dist.CLIENT)
public final class StationNotices {

    private static final int MAX_NOTICES = 3;
    private static final int MAX_LINES = 2;
    private static final int FADE_MS = 600;

    private record Notice(Component text, boolean failure, long shownMs) {}

    private static final Deque<Notice> NOTICES = new ArrayDeque<>();

    /**
     * Record a notice. With station notices disabled in the config, the message goes to the action bar
     * instead. Either way it is narrated.
     */
    public static void show(Component text, boolean failure) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ClientConfig.get(ClientConfig.STATION_NOTICES)) {
            mc.f_91065_.m_93063_(text, false);
        } else {
            // Coalesce only notices whose text is identical; the repeat replaces the older copy.
            NOTICES.removeIf(n -> n.text().getString().equals(text.getString()));
            NOTICES.addLast(new Notice(text, failure, Util.m_137550_()));
            // At most three notices are kept; the oldest are dropped first.
            while (NOTICES.size() > MAX_NOTICES) {
                NOTICES.removeFirst();
            }
        }
        // Narration runs on both paths, including when the text went to the action bar.
        mc.m_240477_().m_263195_(text);
    }

    public static void clear() {
        NOTICES.clear();
    }

    /** How many notices are currently held. */
    public static int count() {
        return NOTICES.size();
    }

    /**
     * The translatable key of the newest failure notice that has not yet expired, or null if there is
     * none.
     */
    @Nullable
    public static String recentFailureKey() {
        // The config value is in seconds, so 5 becomes 5000 ms.
        long lifetime = ClientConfig.get(ClientConfig.NOTICE_SECONDS) * 1000L;
        long now = Util.m_137550_();
        Iterator<Notice> it = NOTICES.descendingIterator();
        while (it.hasNext()) {
            Notice n = it.next();
            // Notices are appended in arrival order, so once the walk from the newest end meets an
            // expired one, everything behind it is older and no longer counts.
            if (now - n.shownMs() > lifetime) {
                break;
            }
            // A failure with literal text has no key, so the search goes on to older notices.
            if (n.failure() && n.text().m_214077_() instanceof TranslatableContents contents) {
                return contents.m_237508_();
            }
        }
        return null;
    }

    /** Most recent notice as plain text. */
    public static String latest() {
        Notice newest = NOTICES.peekLast();
        // With no notices this returns an empty string, not null.
        return newest == null ? "" : newest.text().getString();
    }

    static void register(RegisterGuiOverlaysEvent event) {
        event.registerAbove(VanillaGuiOverlay.RECORD_OVERLAY.id(), "station_notices", StationNotices::render);
    }

    /**
     * Work-view notices render inside {@link com.selradex.immersivesmithing.client.work.WorkHud}'s
     * column. This overlay covers the rest of the HUD and stands down when the view is open, so the
     * two never draw on top of one another.
     */
    private static void render(ForgeGui gui, GuiGraphics g, float partialTick, int width, int height) {
        if (NOTICES.isEmpty()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        // Ambient column only while no GUI is hidden, no screen is open and no station is focused.
        if (mc.f_91066_.f_92062_ || mc.f_91080_ != null || StationFocus.active()) {
            return;
        }
        // The stack's bottom sits at least 70 px above the screen edge, or 24 px above the taller
        // HUD side. With side heights 39 and 49 that gives 73, so the bottom is height - 73.
        draw(g, width, height, height - Math.max(70, Math.max(gui.leftHeight, gui.rightHeight) + 24), false);
    }

    /** Entry point for {@link com.selradex.immersivesmithing.client.work.WorkHud}, drawn in the view. */
    public static void renderInWorkView(GuiGraphics g, int width, int height) {
        if (NOTICES.isEmpty()) {
            return;
        }
        draw(g, width, height, WorkHud.noticeBottom(width, height), true);
    }

    /**
     * Draw the notice stack upward from {@code bottom}, dropping expired notices first. In the work
     * view only the newest notice shows; in the ambient column older ones stack above it.
     */
    private static void draw(GuiGraphics g, int width, int height, int bottom, boolean focused) {
        Minecraft mc = Minecraft.m_91087_();
        long now = Util.m_137550_();
        long lifetime = ClientConfig.get(ClientConfig.NOTICE_SECONDS) * 1000L;
        // Expired notices are pruned only here, so count() can include them until the next draw.
        NOTICES.removeIf(n -> now - n.shownMs() > lifetime);
        if (NOTICES.isEmpty()) {
            return;
        }
        Font font = mc.f_91062_;

        // Center on the free column when the work view is open; everywhere else use the full width.
        int areaLeft = 0;
        int areaRight = width;
        if (focused) {
            int[] free = WorkHud.freeColumn(width);
            areaLeft = free[0];
            areaRight = free[1];
        }
        int center = (areaLeft + areaRight) / 2;
        // Text wraps 16 px inside the area, clamped to 80..340 px. An area 200 wide wraps at 184,
        // one 400 wide at 340, and one 60 wide at 80.
        int wrap = Math.max(80, Math.min(areaRight - areaLeft - 16, 340));

        // Newest first, stacked upward so the latest notice sits lowest.
        List<Notice> newestFirst = new ArrayList<>(NOTICES);
        Collections.reverse(newestFirst);
        // Older notices that would rise past this ceiling are dropped; the newest is always drawn.
        int ceiling = height / 2 + 12;
        int y = bottom;
        for (Notice n : newestFirst) {
            List<FormattedCharSequence> lines = font.m_92923_(n.text(), wrap);
            if (lines.size() > MAX_LINES) {
                lines = lines.subList(0, MAX_LINES);
            }
            // The y != bottom test makes sure the newest notice is drawn even when it crosses the
            // ceiling.
            if (y != bottom && y - lines.size() * 10 < ceiling) {
                break;
            }
            int lineWidth = 0;
            for (FormattedCharSequence line : lines) {
                lineWidth = Math.max(lineWidth, font.m_92724_(line));
            }

            // Opacity stays full until the last 600 ms of a notice's life, then falls linearly.
            // With a 5000 ms lifetime at age 4700, fade = 300 / 600 = 0.5.
            float fade = Mth.m_14036_((lifetime - (now - n.shownMs())) / (float) FADE_MS, 0f, 1f);
            // Text alpha never goes below 8, even at fade 0.
            int alpha = Math.max(8, Math.round(255 * fade));
            // Each line takes 10 px.
            int top = y - lines.size() * 10;
            int left = center - lineWidth / 2;

            int background = mc.f_91066_.m_92170_(0.5F); // opacity from the vanilla HUD setting
            // The background keeps the HUD setting's colour, and its alpha is scaled by the same
            // fade.
            int backgroundAlpha = Math.round((background >>> 24 & 0xFF) * fade);
            g.m_280509_(left - 4, top - 2, left + lineWidth + 4, y, backgroundAlpha << 24 | (background & 0xFFFFFF));
            int color = n.failure() ? failureColor() : 0xFFFFFF;
            for (int i = 0; i < lines.size(); i++) {
                FormattedCharSequence line = lines.get(i);
                g.m_280649_(font, line, center - font.m_92724_(line) / 2, top + i * 10,
                        alpha << 24 | color, true);
            }
            // Leave a 4 px gap above the notice just drawn.
            y = top - 4;
            // The work view shows only the newest notice.
            if (focused) {
                break;
            }
        }
    }

    private static int failureColor() {
        return ClientConfig.get(ClientConfig.COLORBLIND_SAFE_TARGETS) ? 0xFFB050 : 0xFF9A80;
    }

    @SubscribeEvent
    public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private StationNotices() {}
}
