package com.selradex.immersivesmithing.client.compat.ponder;

import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.guide.Lessons;

import net.createmod.catnip.gui.ScreenOpener;
import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderTag;
import net.createmod.ponder.foundation.ui.AbstractPonderScreen;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Opens, follows and leaves the player-channel tutorials.
 *
 * After a Ponder screen is requested, a small state machine waits for it to
 * appear and then watches for it to close: closing to no screen tells the guide
 * the tutorial was closed, closing to another screen reports the book as open,
 * and if Ponder never opens in time the book is reported as open as well.
 */
final class PonderNavigation implements GuideNavigator.TutorialLauncher {
    /** How long to wait for a requested Ponder screen to open. */
    private static final int OPEN_WAIT_TICKS = 40;

    /**
     * IDLE: nothing requested. OPENING: waiting for Ponder to appear. WATCHING: waiting for it to
     * close.
     */
    private enum State { IDLE, OPENING, WATCHING }
    private State state = State.IDLE;
    /**
     * Ticks spent in OPENING; reset by every open.
     */
    private int waited;

    @Override
    public boolean available() {
        // Ponder is present whenever this launcher is installed, so it is always offered.
        return true;
    }

    @Override
    public boolean open(Lessons lesson) {
        ResourceLocation item = SmithingPonderPlugin.primary(lesson);
        PonderTag tag = PonderIndex.getTagAccess().getRegisteredTag(lesson.tagId());
        // Only open when the lesson's tag and scenes are registered.
        if (tag == null || !PonderIndex.getSceneAccess().doScenesExistForId(item)) {
            return false;
        }
        ScreenOpener.transitionTo(PonderUI.of(new ItemStack(SmithingPonderPlugin.item(item)), tag));
        state = State.OPENING;
        waited = 0;
        return true;
    }

    @Override
    public void tick() {
        if (state == State.IDLE) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        boolean ponder = mc.f_91080_ instanceof AbstractPonderScreen;
        if (state == State.OPENING) {
            if (ponder) {
                state = State.WATCHING;
            } else if (++waited > OPEN_WAIT_TICKS) {
                state = State.IDLE;
                GuideNavigator.bookOpened();
            }
            return;
        }
        // Stays WATCHING while any Ponder screen is shown, including moves between scenes.
        if (ponder) {
            return;
        }
        state = State.IDLE;
        // No screen means the player closed back to the world; any other screen counts as the
        // book.
        if (mc.f_91080_ == null) {
            GuideNavigator.tutorialClosed();
        } else {
            GuideNavigator.bookOpened();
        }
    }

    /**
     * Also true while OPENING, before the Ponder screen has appeared.
     */
    boolean watching() {
        return state != State.IDLE;
    }
}
