package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.StationNotices;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.client.work.WorkKeys;
import com.selradex.immersivesmithing.guide.GuideData;
import com.selradex.immersivesmithing.guide.Lessons;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * Opens the Smithing Guide at a chapter or page, hands lessons to the
 * tutorial launcher, and opens help that was asked for at a station.
 */
public final class GuideNavigator {
    /**
     * Ticks a settled help request waits for the player to leave the station and
     * close any screen before it opens anyway.
     */
    private static final int HELP_WAIT_TICKS = 60;

    /**
     * Ticks the help key must be held for it to mean "watch" rather than "read".
     */
    public static final int HOLD_TO_WATCH_TICKS = 12;

    /**
     * Opens tutorial lessons. The default launcher opens nothing and reports
     * tutorials as unavailable.
     */
    public interface TutorialLauncher {
        /** Open this lesson; whether it opened. */
        boolean open(Lessons lesson);

        /** Whether tutorials can be shown. */
        boolean available();

        /** Called on every navigator tick. */
        default void tick() {
        }
    }

    /**
     * The default launcher reports tutorials as unavailable, so watch() only shows a notice until
     * setLauncher installs a real one.
     */
    private static TutorialLauncher launcher = new TutorialLauncher() {
        @Override
        public boolean open(Lessons lesson) {
            return false;
        }

        @Override
        public boolean available() {
            return false;
        }
    };

    /**
     * Holds one destination. watch sets it; tutorialClosed, bookOpened and reset clear it.
     */
    @Nullable
    private static Destination returnTo;

    /** The entry and page to return to after a tutorial. */
    private record Destination(ResourceLocation entry, int page) {
    }

    /**
     * Only one request is held. A new help() call replaces one still waiting.
     */
    @Nullable
    private static HelpRequest pending;

    /**
     * How help was asked for.
     */
    public enum HelpMode {
        /** The key was just pressed; reading or watching is decided while it is held. */
        KEY,
        /** Open the page. */
        PAGE,
        /** Watch the lesson when one is available. */
        WATCH
    }

    private static final class HelpRequest {
        final HelpTopics.Topic topic;
        @Nullable
        final BlockPos station;
        /**
         * Whether reading or watching has been settled.
         */
        boolean decided;
        /**
         * For PAGE and WATCH this is fixed when queued. For KEY, tick sets it once the hold is
         * judged.
         */
        boolean watch;
        /**
         * Counts from queueing, including the ticks spent judging the key. A key held 12 ticks
         * leaves 48 of the 60 before help opens anyway.
         */
        int age;

        HelpRequest(HelpTopics.Topic topic, @Nullable BlockPos station, boolean decided) {
            this.topic = topic;
            this.station = station;
            this.decided = decided;
        }
    }

    private GuideNavigator() {
    }

    /** Installs the tutorial launcher. */
    public static void setLauncher(TutorialLauncher tutorials) {
        launcher = tutorials;
    }

    public static boolean tutorialsAvailable() {
        return launcher.available();
    }

    public static void openBook() {
        PatchouliAPI.get().openBookGUI(GuideData.BOOK);
    }

    public static void openEntry(ResourceLocation entry, int page) {
        // A negative page is clamped to the first page.
        PatchouliAPI.get().openBookEntry(GuideData.BOOK, entry, Math.max(0, page));
    }

    /**
     * Open one chapter's entry, or the whole book for chapter zero or below.
     */
    public static void openChapter(int chapter) {
        // Chapter zero or negative opens the whole book.
        if (chapter <= 0) {
            openBook();
        } else {
            openEntry(GuideData.entry(chapter), 0);
        }
    }

    /**
     * Open a lesson, remembering the page to return to when it closes. Shows a
     * notice when tutorials are unavailable or the lesson cannot be opened.
     */
    public static void watch(Lessons lesson, @Nullable ResourceLocation entry, int page) {
        if (!launcher.available()) {
            StationNotices.show(Component.m_237115_(
                    "message.immersive_smithing.tutorials_unavailable"), true);
            return;
        }
        // A null entry leaves nothing to return to.
        returnTo = entry != null ? new Destination(entry, page) : null;
        if (!launcher.open(lesson)) {
            // A lesson that fails to open must not leave a stale page for a later tutorialClosed.
            returnTo = null;
            StationNotices.show(Component.m_237115_(
                    "message.immersive_smithing.tutorial_missing"), true);
        }
    }

    /**
     * Put the book back where it was after a tutorial closes. Only acts when no
     * other screen is open and a player is present.
     */
    public static void tutorialClosed() {
        Destination destination = returnTo;
        // Cleared before the checks. If a screen is open or no player is present, the return page
        // is dropped, not kept.
        returnTo = null;
        Minecraft mc = Minecraft.m_91087_();
        if (destination != null && mc.f_91080_ == null && mc.f_91074_ != null) {
            openEntry(destination.entry, destination.page);
        }
    }

    /**
     * The book opened by other means, so there is no page to return to.
     */
    public static void bookOpened() {
        returnTo = null;
    }

    /**
     * Queue help on a topic; it opens from {@link #tick}.
     *
     * @param stopHeld stops the station's held action
     * @param mode     KEY while the key is still being judged, PAGE to read,
     *                 WATCH to watch the lesson when one is available
     */
    public static void help(HelpTopics.Topic topic, Runnable stopHeld, HelpMode mode,
                            @Nullable BlockPos station) {
        // The finally block queues the request and leaves the station even if stopHeld throws. The
        // exception still propagates afterwards.
        try {
            stopHeld.run();
        } finally {
            StationFocus.leave();
            HelpRequest request = new HelpRequest(topic, station, mode != HelpMode.KEY);
            // WATCH falls back to reading when the topic has no lesson or tutorials are
            // unavailable. This is settled at queue time.
            request.watch = mode == HelpMode.WATCH
                    && topic.lesson() != null && launcher.available();
            pending = request;
        }
    }

    /** Advances any pending help request. */
    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a player, everything pending is dropped and the launcher is not ticked.
        if (mc.f_91074_ == null) {
            reset();
            return;
        }
        HelpBanner.tick();
        // The launcher ticks whether or not help is pending.
        launcher.tick();

        HelpRequest request = pending;
        if (request == null) {
            return;
        }
        request.age++;
        if (!request.decided) {
            // Releasing the key before HOLD_TO_WATCH_TICKS settles on reading. watch stays false
            // from the KEY request.
            if (!WorkKeys.held(WorkKeys.HELP)) {
                request.decided = true;
            } else if (request.age >= HOLD_TO_WATCH_TICKS) {
                request.decided = true;
                request.watch = request.topic.lesson() != null && launcher.available();
            }
        }
        if (!request.decided) {
            return;
        }

        // Open once no station is focused and no screen is open, or after waiting long enough.
        boolean back = !StationFocus.overridesView() && mc.f_91080_ == null;
        // Waits until age passes 60. After that it opens even with a station focused or a screen
        // open.
        if (!back && request.age <= HELP_WAIT_TICKS) {
            return;
        }

        // Cleared before opening, so an open that throws is not retried every tick.
        pending = null;
        try {
            if (request.station != null) {
                HelpBanner.show(request.station);
            }
            int page = request.topic.page();
            if (request.watch) {
                // watch() checks availability again and shows a notice if the lesson cannot open.
                watch(request.topic.lesson(), request.topic.entry(), page);
            } else {
                openEntry(request.topic.entry(), page);
            }
        } catch (RuntimeException e) {
            // Only logged. The request is already gone and will not be retried.
            ImmersiveSmithing.LOGGER.error("Could not open the Smithing Guide", e);
        }
    }

    /**
     * Whether a help request is still waiting to open.
     */
    public static boolean helpPending() {
        return pending != null;
    }

    /** Forgets the return page and any pending help. */
    public static void reset() {
        returnTo = null;
        pending = null;
        HelpBanner.clear();
    }
}
