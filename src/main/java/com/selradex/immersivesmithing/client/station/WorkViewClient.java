package com.selradex.immersivesmithing.client.station;

import com.mojang.blaze3d.platform.InputConstants;
import com.selradex.immersivesmithing.client.screen.MakersMarkScreen;
import com.selradex.immersivesmithing.client.screen.PatternBookScreen;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client side of the work view: the camera override is one FOV event plus
 * event cancellations.
 */
public final class WorkViewClient
{
	/**
	 * Decides whether a key press on an item is handled as a recipe key.
	 */
	@FunctionalInterface
	public interface RecipeKeys
	{
		boolean press(ItemStack input, InputConstants.Key key);
	}

	/** Extra screens that may open over the work view. */
	private static final Set<Predicate<Screen>> OVERLAYS = new CopyOnWriteArraySet<>();

	/** Handles no keys until a handler is set. */
	private static RecipeKeys recipeKeys = (input, key) -> false;

	/**
	 * The reload listener goes on the mod bus and the rest on the Forge bus. Hand and living
	 * renders listen at HIGH, so their cancellations land before normal-priority listeners run.
	 */
	public static void init(IEventBus modBus)
	{
		modBus.addListener(WorkViewClient::onReloadListeners);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onClientTick);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onComputeFov);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, WorkViewClient::onRenderHand);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onHighlight);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onOverlay);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onRenderPlayer);
		MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGH, WorkViewClient::onRenderLiving);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onLevelStage);
		MinecraftForge.EVENT_BUS.addListener(WorkViewClient::onLoggingOut);
	}

	/** Screens matching the test open over the work view. */
	public static void registerOverlay(Predicate<Screen> open)
	{
		// A set, so registering the same predicate twice keeps one. Copy-on-write lets
		// registration run while opensOverWorkView iterates.
		OVERLAYS.add(open);
	}

	public static void setRecipeKeys(RecipeKeys navigate)
	{
		// Replaces any earlier handler; only one is kept at a time.
		recipeKeys = navigate;
	}

	static RecipeKeys recipeKeys()
	{
		return recipeKeys;
	}

	static boolean opensOverWorkView(Screen screen)
	{
		// The two built-in screens are tested before any registered predicate.
		return screen instanceof PatternBookScreen || screen instanceof MakersMarkScreen
			|| OVERLAYS.stream().anyMatch(test -> test.test(screen));
	}

	private static void onReloadListeners(RegisterClientReloadListenersEvent event)
	{
		event.registerReloadListener(WorkViewScenes.INSTANCE);
	}

	private static void onClientTick(TickEvent.ClientTickEvent event)
	{
		// Only the END phase ticks the work view, so it runs once per client tick, after that
		// tick's own work.
		if (event.phase == TickEvent.Phase.END)
			WorkView.tick();
	}

	/** Replaces the configured FOV while the work view overrides the camera. */
	private static void onComputeFov(ViewportEvent.ComputeFov event)
	{
		// Only the pass that uses the configured FOV is replaced; passes that don't use it keep
		// their value.
		if (event.usedConfiguredFov() && WorkView.overridesView())
			event.setFOV(WorkView.fov(event.getFOV()));
	}

	private static void onRenderHand(RenderHandEvent event)
	{
		if (WorkView.overridesView())
			event.setCanceled(true);
	}

	private static void onHighlight(RenderHighlightEvent.Block event)
	{
		if (WorkView.overridesView())
			event.setCanceled(true);
	}

	/** Only the hotbar stays while the work view overrides the camera. */
	private static void onOverlay(RenderGuiOverlayEvent.Pre event)
	{
		// Compared by overlay id, so every overlay except the hotbar is cancelled.
		if (WorkView.overridesView() && !event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id()))
			event.setCanceled(true);
	}

	/** Hides the local player while the view is overridden. */
	private static void onRenderPlayer(RenderPlayerEvent.Pre event)
	{
		if (event.getEntity() == Minecraft.m_91087_().f_91074_ && WorkView.overridesView())
			event.setCanceled(true);
	}

	/** Hides other creatures that stand in the way of the camera. */
	private static void onRenderLiving(RenderLivingEvent.Pre<?, ?> event)
	{
		Minecraft mc = Minecraft.m_91087_();
		// The player itself is left to onRenderPlayer. This check runs whether or not the view is
		// overridden, so inTheWay alone decides for other entities.
		if (event.getEntity() != mc.f_91074_ && WorkView.inTheWay(event.getEntity(), mc.f_91063_.m_109153_().m_90583_()))
			event.setCanceled(true);
	}

	/** Captures the view ray in the same frame the world is drawn. */
	private static void onLevelStage(RenderLevelStageEvent event)
	{
		// This event fires at several stages; AFTER_SKY limits the capture to once per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY)
			return;

		// The ray is captured before frameDrawn, so the work view sees this frame's ray.
		ViewRay.capture(event);
		WorkView.frameDrawn();
	}

	/** The camera must never outlive the world it was transformed onto. */
	private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event)
	{
		// Both are cleared, so the next world starts with no leftover camera or ray.
		WorkView.reset();
		ViewRay.reset();
	}

	private WorkViewClient() {}
}
