package com.selradex.immersivesmithing.client.guide;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.guide.GuideData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

import vazkii.patchouli.api.PatchouliAPI;

/**
 * While the guide book is open for a station that is still working, a short
 * reminder that the station is still running appears at the top of the screen.
 *
 * <p>It is purely client display state, so closing the book makes it disappear
 * with no packets and no server side. Painted from
 * {@link net.minecraftforge.client.event.ScreenEvent.Render.Post} so it is drawn
 * after the screen itself.</p>
 */
@Mod.EventBusSubscriber(modid = "immersive_smithing", value = Dist.CLIENT)
public final class HelpBanner {

    /**
     * Null means no reminder is armed, and then tick() and onScreenRender both do nothing.
     */
    @Nullable
    private static BlockPos station;
    /**
     * Latches on the first tick that sees a screen open. Only after that can a tick clear the
     * reminder, so a tick that runs before the book appears does not dismiss it.
     */
    private static boolean seenBook;

    private HelpBanner() {}

    /** Arms the reminder for the given station. */
    static void show(BlockPos pos) {
        station = pos.m_7949_();
        // Re-arming resets the latch, so the new station needs its own open-then-close before it
        // goes away.
        seenBook = false;
    }

    static void clear() {
        station = null;
        seenBook = false;
    }

    /**
     * Dismisses the reminder once a screen has been open and then closed again.
     */
    static void tick() {
        if (station == null) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) {
            seenBook = true;
        } else if (seenBook) {
            clear();
        }
    }

    /**
     * The text the reminder gives for what a station is doing, or {@code null}
     * if there is nothing going on that merits interrupting a page turn.
     */
    @Nullable
    public static Component message(Level level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (be instanceof SmithsForgeBlockEntity forge
            && (forge.job() != null || forge.restOccupied()) && forge.fireOn()) {
            return Component.m_237115_("help.immersive_smithing.while_reading.forge");
        }
        if (be instanceof SmithsAnvilBlockEntity anvil
            && anvil.workpiece() != null && !anvil.workpiece().stage().quenched()) {
            return Component.m_237115_("help.immersive_smithing.while_reading.anvil");
        }
        if (be instanceof SmithsTroughBlockEntity trough && trough.occupied()) {
            return Component.m_237115_("help.immersive_smithing.while_reading.trough");
        }
        return null;
    }

    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        // Read once into a local, so the null check and message() below see the same station even
        // if clear() runs in between.
        BlockPos pos = station;
        Minecraft mc = Minecraft.m_91087_();
        // Only this mod's guide book shows the banner. Other screens show nothing, and so does a
        // null f_91073_, since message() reads block entities from it.
        if (pos == null || mc.f_91073_ == null || !GuideData.BOOK.equals(PatchouliAPI.get().getOpenBookGui())) {
            return;
        }
        // The station is re-read every frame, so the banner disappears as soon as the work stops,
        // even while the book stays open.
        Component text = message(mc.f_91073_, pos);
        if (text == null) {
            return;
        }

        GuiGraphics g = event.getGuiGraphics();
        Font font = mc.f_91062_;
        int screenWidth = event.getScreen().f_96543_;

        // Wrapped to the screen width, so a longer message than fits on one
        // line still reads whole instead of running off the screen.
        List<FormattedCharSequence> lines = font.m_92923_(text, Math.max(120, Math.min(screenWidth - 24, 360)));
        // The wrap width above is clamped to 120..360. A 200-wide screen wraps at 176, a 500-wide
        // one at 360, and a 100-wide one still wraps at 120. The widest wrapped line sizes the
        // backdrop.
        int width = 0;
        for (FormattedCharSequence line : lines) {
            width = Math.max(width, font.m_92724_(line));
        }
        int top = 4;
        int left = (screenWidth - width) / 2;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400);
        // Lines are 10 apart. The backdrop runs 3 above the first line, 1 below the last and 5
        // past each side, so two lines at top 4 span y 1 to 25.
        g.m_280509_(left - 5, top - 3, left + width + 5, top + lines.size() * 10 + 1, 0xC0101010);
        for (int i = 0; i < lines.size(); i++) {
            // Each line is centred on its own width, not on the backdrop's left edge.
            g.m_280649_(font, lines.get(i), (screenWidth - font.m_92724_(lines.get(i))) / 2, top + i * 10, 0xFFFFD890, false);
        }
        g.m_280168_().m_85849_();
    }
}
