/*
 * Registers the client's listeners: renderers, the spark provider, key mappings, HUD overlays,
 * reload listeners, model changes and setup work go on the mod bus, and the client event handlers
 * and the logout hook go on the Forge bus. init has to run once on the client with the mod's bus,
 * since listeners hear only events fired after they are added. Optional integrations are reached
 * only behind ModList checks, so their classes are loaded only when those mods are present.
 */
package com.selradex.immersivesmithing.client;

import com.selradex.immersivesmithing.client.compat.ponder.SmithingPonder;
import com.selradex.immersivesmithing.client.guide.GuideAnchors;
import com.selradex.immersivesmithing.client.guide.LessonMappings;
import com.selradex.immersivesmithing.client.presentation.ActorPoses;
import com.selradex.immersivesmithing.client.presentation.anim.PlayerAnimatorPoseDriver;
import com.selradex.immersivesmithing.client.presentation.geo.SmithingToolRenderer;
import com.selradex.immersivesmithing.client.renderer.SmithsAnvilRenderer;
import com.selradex.immersivesmithing.client.renderer.SmithsForgeRenderer;
import com.selradex.immersivesmithing.client.renderer.SmithsGrindstoneRenderer;
import com.selradex.immersivesmithing.client.renderer.SmithsTroughRenderer;
import com.selradex.immersivesmithing.client.station.WorkViewClient;
import com.selradex.immersivesmithing.client.work.WorkKeys;
import com.selradex.immersivesmithing.client.work.WorkpieceVisuals;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModParticles;

import net.minecraft.client.particle.FlameParticle;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Wires the client side, on the client only: renderers, the spark, key mappings, HUD overlays,
 * client reload listeners, the work view, the client event handlers and the optional plug-ins.
 */
public final class ClientSetup {

    /** Called by the mod's constructor on the client, with the mod's event bus. */
    public static void init(IEventBus modBus) {
        // Each listener's event type comes from its method's parameter type.
        modBus.addListener(ClientSetup::onRegisterRenderers);
        modBus.addListener(ClientSetup::onRegisterParticles);
        modBus.addListener(WorkKeys::register);
        modBus.addListener(ClientSetup::onRegisterOverlays);
        modBus.addListener(ClientSetup::onReloadListeners);
        modBus.addListener(SmithingToolRenderer::modifyModels);
        modBus.addListener(ClientSetup::onClientSetup);
        // The work view adds its scene listener to the mod bus and the rest to the Forge bus.
        WorkViewClient.init(modBus);
        // Registering the class subscribes its static handler methods.
        MinecraftForge.EVENT_BUS.register(WorkClientEvents.class);
        // ClientConfigSync's handler runs on the client's logging-out event.
        MinecraftForge.EVENT_BUS.addListener(ClientConfigSync::onLoggingOut);
    }

    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModBlockEntities.SMITHS_FORGE.get(), SmithsForgeRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SMITHS_ANVIL.get(), SmithsAnvilRenderer::new);
        // Ties the trough's block entity type to the renderer that draws its water and piece.
        event.registerBlockEntityRenderer(ModBlockEntities.SMITHS_TROUGH.get(), SmithsTroughRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SMITHS_GRINDSTONE.get(), SmithsGrindstoneRenderer::new);
    }

    /** Sparks fly and fade like small flames; their look is the particle json's. */
    private static void onRegisterParticles(RegisterParticleProvidersEvent event) {
        event.registerSpriteSet(ModParticles.SPARK.get(), FlameParticle.Provider::new);
    }

    private static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // StationNotices adds its own overlays before the status readout.
        StationNotices.register(event);
        // The readout of the station looked at sits by the crosshair.
        event.registerAbove(VanillaGuiOverlay.CROSSHAIR.id(), "world_status",
                (gui, g, partialTick, width, height) -> WorkClientEvents.renderWorldStatus(g, width, height));
    }

    private static void onReloadListeners(RegisterClientReloadListenersEvent event) {
        // Both are rebuilt from resources on every client resource reload.
        event.registerReloadListener(new WorkpieceVisuals());
        event.registerReloadListener(new LessonMappings());
        // What was read from the old resources is dropped, so guide anchors and lesson actors follow the new ones.
        event.registerReloadListener((ResourceManagerReloadListener) manager -> {
            GuideAnchors.clear();
            // The same ponder check applies here, so SmithingPonder is reached only when that mod
            // is loaded.
            if (ModList.get().isLoaded("ponder")) {
                SmithingPonder.reload();
            }
        });
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // Enqueued work runs on the main thread after the parallel setup step.
        event.enqueueWork(() -> {
            // Each plug-in's classes are touched only when its mod is present.
            if (ModList.get().isLoaded("playeranimator")) {
                startPlayerAnimator();
            }
            if (ModList.get().isLoaded("ponder")) {
                SmithingPonder.init();
            }
        });
    }

    private static void startPlayerAnimator() {
        // Registers the driver, then makes a new one the driver ActorPoses uses.
        PlayerAnimatorPoseDriver.register();
        ActorPoses.setDriver(new PlayerAnimatorPoseDriver());
    }

    /**
     * Static members only; never instantiated.
     */
    private ClientSetup() {
    }
}
