package com.selradex.immersivesmithing.client.presentation;

import java.util.List;
import java.util.OptionalDouble;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Presentation time for levels: the real client world runs on its game time, while tutorial levels may supply their
 * own time through registered resolvers.
 */
public final class PresentationClock {

	/**
	 * Copy-on-write lets resolvers be added while another thread is iterating.
	 */
	private static final List<Function<Level, OptionalDouble>> TUTORIAL_TIME = new CopyOnWriteArrayList<>();

	/** Adds a resolver that returns a tutorial level's time, or empty for levels it does not own. */
	public static void registerTutorialTime(Function<Level, OptionalDouble> resolver) {
		// Resolvers are asked in registration order; the first non-empty answer wins.
		TUTORIAL_TIME.add(resolver);
	}

	/** Whether the level is the client's real world. */
	public static boolean isWorld(@Nullable Level level) {
		return level != null && level == Minecraft.m_91087_().f_91073_;
	}

	/** True only for a non-world level that some tutorial resolver gives a time for. */
	public static boolean isTutorial(@Nullable Level level) {
		// The real world is never a tutorial, even if a resolver gives it a time.
		if (level == null || isWorld(level)) {
			return false;
		}
		for (var resolver : TUTORIAL_TIME) {
			if (resolver.apply(level).isPresent()) {
				return true;
			}
		}
		return false;
	}

	/** The presentation time of {@code level}: a tutorial resolver's time if one applies, otherwise game time plus partial tick. */
	public static double ticks(@Nullable Level level, float partialTick) {
		if (level == null) {
			// A null level has time 0.
			return 0;
		}
		// The real world never consults resolvers.
		if (!isWorld(level)) {
			for (var resolver : TUTORIAL_TIME) {
				var ticks = resolver.apply(level);
				if (ticks.isPresent()) {
					return ticks.getAsDouble();
				}
			}
		}
		// Example: game time 1000 with partial tick 0.25 gives 1000.25. Tutorial levels with no
		// resolver also land here.
		return level.m_46467_() + partialTick;
	}

	/** Game time of the client's real world plus partial tick, or 0 without a world. */
	public static double worldTicks() {
		var mc = Minecraft.m_91087_();
		// Uses the client's own partial tick, not a caller's.
		return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() + mc.m_91296_();
	}

	private PresentationClock() {
	}
}
