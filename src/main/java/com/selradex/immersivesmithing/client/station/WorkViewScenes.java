package com.selradex.immersivesmithing.client.station;

import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.WorkViewScene;

import java.io.Reader;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jetbrains.annotations.Nullable;

/**
 * The scene descriptions, parsed once per reload and then read-only, so the
 * camera never touches the filesystem mid-frame.
 */
public final class WorkViewScenes extends SimplePreparableReloadListener<Map<WorkLeases.Station, WorkViewScene>>
{
	/**
	 * The single instance, registered as a client reload listener by WorkViewClient.
	 */
	public static final WorkViewScenes INSTANCE = new WorkViewScenes();

	private static final String DIR = "work_views/";

	/** Swapped whole; every read sees one set, never a splice. */
	private volatile Map<WorkLeases.Station, WorkViewScene> scenes = Map.of();

	/** The base name of a station's scene file. */
	public static String name(WorkLeases.Station station)
	{
		// Locale.ROOT keeps the lowercasing the same on every system locale, so file names always
		// match.
		return "smiths_" + station.name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Prepare step: it fills a fresh map and never touches scenes, so readers keep the old set
	 * until apply.
	 */
	@Override
	protected Map<WorkLeases.Station, WorkViewScene> m_5944_(ResourceManager manager, ProfilerFiller profiler)
	{
		Map<WorkLeases.Station, WorkViewScene> out = new EnumMap<>(WorkLeases.Station.class);

		for (WorkLeases.Station station : WorkLeases.Station.values())
		{
			// Looked up as work_views/smiths_<station>.json through ImmersiveSmithing.id.
			ResourceLocation file = ImmersiveSmithing.id(DIR + name(station) + ".json");

			manager.m_213713_(file).ifPresentOrElse(resource ->
			{
				try (Reader reader = resource.m_215508_())
				{
					out.put(station, WorkViewScene.parse(JsonParser.parseReader(reader).getAsJsonObject()));
				}
				catch (Exception e)
				{
					// A broken scene is left out, so that station is worked in World view.
					ImmersiveSmithing.LOGGER.warn("The work view scene {} is broken ({}): the {} is worked in World view",
						file, e.getMessage(), name(station));
				}
			}, () ->
				ImmersiveSmithing.LOGGER.warn("The work view scene {} is missing: the {} is worked in World view",
					file, name(station)));
		}
		// Stations whose file is missing or broken are simply absent, and scene returns null for
		// them.
		return out;
	}

	@Override
	protected void m_5787_(Map<WorkLeases.Station, WorkViewScene> loaded, ResourceManager manager, ProfilerFiller profiler)
	{
		// An immutable copy, swapped in with one volatile write.
		scenes = Map.copyOf(loaded);
	}

	/** Null when the scene is missing or broken. */
	@Nullable
	public WorkViewScene scene(WorkLeases.Station station)
	{
		return this.scenes.get(station);
	}

	/** Installs a set directly instead of scanning resources, returning the one it replaces. */
	public Map<WorkLeases.Station, WorkViewScene> load(Map<WorkLeases.Station, WorkViewScene> replacement)
	{
		// The old set is returned unchanged, so a caller can restore it with another load.
		Map<WorkLeases.Station, WorkViewScene> before = this.scenes;
		this.scenes = Map.copyOf(replacement);
		return before;
	}

	private WorkViewScenes() {}
}
