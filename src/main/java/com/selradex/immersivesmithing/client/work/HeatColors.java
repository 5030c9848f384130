package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.client.renderer.RenderUtil;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.work.ThermalProfile;

import net.minecraft.network.chat.Component;

/**
 * Temperature shown as the metal LOOKS: cold metal keeps its own color, then
 * glows through dark red, red, orange and yellow to near white. Also the
 * palette and names of the heat bands.
 */
public final class HeatColors
{
	/** The cold surface until it glows, then the metal's own ramp. */
	private static final float[] STOPS = { 0.36F, 0.44F, 0.52F, 0.60F, 0.70F, 0.86F };
	/**
	 * Each COLORS entry is the color reached at the matching STOPS entry.
	 */
	private static final int[] COLORS = { 0x000000, 0x5C1A0E, 0xA32611, 0xE8601A, 0xFFAA3C, 0xFFF0C0 };

	// Band palette. The colorblind-safe palette (client config) uses a stronger
	// blue for cold, white for ideal and orange for overheated.

	/** Opaque ARGB color marking a heat band. */
	public static int bandColor(ThermalProfile.HeatBand band)
	{
		boolean safe = ClientConfig.get(ClientConfig.COLORBLIND_SAFE_TARGETS);
		return switch (band)
		{
			case COLD -> safe ? 0xFF5A8CFF : 0xFF7F9FBF;
			case WARM -> 0xFFE0A050;
			case IDEAL -> safe ? 0xFFFFFFFF : 0xFF7FE07F;
			case HOT -> 0xFFFFC040;
			case OVERHEATED, BURNING -> safe ? 0xFFFF9F1C : 0xFFFF5040;
		};
	}

	/** A band's word, localized, captioning its marker so it reads without color alone. */
	public static Component bandName(ThermalProfile.HeatBand band)
	{
		// Looked up under the key heat.immersive_smithing.<band key>.
		return Component.m_237115_("heat.immersive_smithing." + band.key());
	}

	/**
	 * The metal's color when cold, per family; unknown families get a
	 * neutral grey.
	 */
	public static int coldColor(String familyPath)
	{
		return switch (familyPath)
		{
			case "copper" -> 0xC98A6A;
			case "gold" -> 0xE8C850;
			case "nickel" -> 0xC4BE9C;
			case "invar" -> 0xB8C4B4;
			case "lead" -> 0x8C849C;
			case "bronze" -> 0xB88C5E;
			case "steel" -> 0x9AA8B1;
			case "netherite" -> 0x5A4F58;
			case "electrum" -> 0xD8C87E;
			// Families not listed get this grey.
			default -> 0xB4B8BC;
		};
	}

	/** Packed light at full block and sky brightness. */
	public static int fullBright()
	{
		// 0xF0 is 240, level 15 shifted left by four, in both the block half and the sky half.
		return 0x00F000F0;
	}

	/** The cast color at a heat fraction: cold rest grades into the glow, then through the ramp. */
	public static int color(float heat, int cold)
	{
		// At or below 0.36 the metal shows only its cold color.
		if (heat <= STOPS[0])
			return cold;

		for (int i = 1; i < STOPS.length; i++)
		{
			if (heat <= STOPS[i])
			{
				// Linear within a segment. At heat 0.48, t = (0.48 − 0.44) / 0.08 = 0.5, halfway
				// from 0x5C1A0E to 0xA32611.
				float t = (heat - STOPS[i - 1]) / (STOPS[i] - STOPS[i - 1]);
				// The first segment starts from the cold color already tinted 35% toward dark red,
				// so there is a small step at 0.36.
				int from = i == 1 ? RenderUtil.mixColor(cold, COLORS[1], 0.35F) : COLORS[i - 1];
				return RenderUtil.mixColor(from, COLORS[i], t);
			}
		}
		// Above 0.86 the color holds at near white.
		return COLORS[COLORS.length - 1];
	}

	/**
	 * Glowing metal lights itself: past the glow point the block light rises
	 * with the heat from 6 up to at most 15, never below the world's light.
	 */
	public static int light(float heat, int worldLight)
	{
		// Light starts at 0.38, a little after the color starts to change at 0.36.
		if (heat <= 0.38F)
			return worldLight;

		// At heat 0.56: 6 + 0.18 / 0.36 × 9 = 10.5, which rounds to 11. From 0.74 upward the level
		// holds at 15.
		int block = Math.min(15, Math.round(6F + (heat - 0.38F) / 0.36F * 9F));
		return RenderUtil.atLeastBlockLight(worldLight, block);
	}

	private HeatColors() {}
}
