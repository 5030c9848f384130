package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.client.guide.KnowledgeView;
import com.selradex.immersivesmithing.client.presentation.ActorPoses;
import com.selradex.immersivesmithing.client.presentation.SmithingPresentation;
import com.selradex.immersivesmithing.client.presentation.StationVisuals;
import com.selradex.immersivesmithing.client.presentation.geo.SmithingToolModel;
import com.selradex.immersivesmithing.client.presentation.geo.ToolRenderContext;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.client.work.WorkEffects;
import com.selradex.immersivesmithing.client.work.WorkHud;
import com.selradex.immersivesmithing.client.work.WorldViewInput;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.WorkLeases;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Client-side event wiring for work input, ticking, logout cleanup, tool rendering context and the
 * world status readout.
 */
public final class WorkClientEvents {

    /** HIGH priority, so world-view input sees interaction keys before normal handlers. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        WorldViewInput.onInteraction(event);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Work only in the END phase, so each tick is counted once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        WorldViewInput.tick();
        // Guide timers advance here, whether or not a guide screen is open.
        GuideNavigator.tick();
        // Advance presentation clocks here, not in the renderer.
        SmithingPresentation.tick();
        WorkEffects.tick();
    }

    /** Drop all client-side work state when leaving the world. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every client-side work, presentation, visual and tool-model state is reset together, so
        // none of it carries into the next world.
        WorkEffects.stopAll();
        SmithingPresentation.reset();
        StationVisuals.reset();
        SmithingToolModel.reset();
        // Knowledge view must not outlive the world it described.
        KnowledgeView.clear();
        GuideNavigator.reset();
    }

    /** Bracket each living-entity render so tool rendering knows which entity is being drawn. */
    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        // Each begin here is paired with an endEntity for the same entity in the Post handler.
        ToolRenderContext.beginEntity(event.getEntity());
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        ToolRenderContext.endEntity(event.getEntity());
    }

    /** First-person hand rendering uses the local player as the tool render context. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // No local player exists before a world is joined; nothing is set then.
        if (mc.f_91074_ != null) {
            ToolRenderContext.beginEntity(mc.f_91074_);
        }
    }

    /** Clear poses of the outgoing player instance, not the incoming one. */
    @SubscribeEvent
    public static void onClone(ClientPlayerNetworkEvent.Clone event) {
        // Clone fires when the client player object is replaced. Poses keyed to the old instance
        // would otherwise be left behind.
        ActorPoses.clearNow(event.getOldPlayer());
    }

    /**
     * Draws the world status for the station the player is looking at, while no GUI is hidden, no
     * screen is open and no station is focused.
     */
    static void renderWorldStatus(GuiGraphics graphics, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing is drawn without a level and player, while the GUI is hidden, while a screen is
        // open or while any station is focused.
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null
                || StationFocus.overridesView()) {
            return;
        }
        BlockPos pos = WorldViewInput.lookedAtStation();
        if (pos == null) {
            return;
        }
        WorkLeases.Station kind = SmithingActionService.stationOf(mc.f_91073_.m_7702_(pos));
        // A null kind means the looked-at block is not a station, so no readout is drawn.
        if (kind == null) {
            return;
        }
        WorkHud.renderWorld(graphics, mc.f_91062_, mc.f_91073_, pos, kind, width, height);
    }

    private WorkClientEvents() {}
}
