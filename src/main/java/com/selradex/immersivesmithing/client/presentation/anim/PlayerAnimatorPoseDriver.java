package com.selradex.immersivesmithing.client.presentation.anim;

import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.presentation.SmithPoseDriver;
import com.selradex.immersivesmithing.work.presentation.SmithClip;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.impl.animation.AnimationApplier;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The first {@link SmithPoseDriver}: local and remote smiths both go through the
 * layer registered at {@link #PRIORITY}.
 */
public final class PlayerAnimatorPoseDriver implements SmithPoseDriver
{
	public static final ResourceLocation LAYER = ImmersiveSmithing.id("work");

	/** Priority of our layer among playerAnimator layers. */
	public static final int PRIORITY = 1200;

	/**
	 * registered guards a second factory registration. failed latches on the first lookup failure,
	 * and nothing in this class clears it.
	 */
	private static boolean registered;
	private static boolean failed;
	private static final Set<ResourceLocation> MISSING = new HashSet<>();

	public static void register()
	{
		if (registered)
			return;
		registered = true;
		PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
			LAYER, PRIORITY, player -> new SmithLayer(player));
	}

	@Override
	public boolean available()
	{
		// False before register() and after any lookup failure.
		return registered && !failed;
	}

	/**
	 * Our layer, created by the factory for every player we animate. The API risk
	 * is confined to this one lookup: a failing lookup degrades to "no animation",
	 * never to a crash.
	 */
	@Nullable
	static SmithLayer layer(AbstractClientPlayer player)
	{
		if (failed)
			return null;
		try
		{
			IAnimation animation = PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
			// Anything else stored under LAYER counts as no layer.
			return animation instanceof SmithLayer smith ? smith : null;
		}
		catch (IllegalArgumentException | LinkageError e)
		{
			// Latched, so later calls skip the lookup and the error is logged once.
			failed = true;
			ImmersiveSmithing.LOGGER.error(
				"playerAnimator is not working for {}; smith body animations are off",
				player.m_7755_().getString(), e);
			return null;
		}
	}

	@Override
	public void play(AbstractClientPlayer player, SmithClip clip, HumanoidArm arm, float offset, int fadeIn, boolean reduced, @Nullable Vec3 target)
	{
		SmithLayer layer = layer(player);
		if (layer == null)
			return;
		KeyframeAnimation animation = clip(clip, reduced);
		if (animation == null)
		{
			// Nothing to play and nothing to keep: the body must not freeze mid-clip.
			layer.stopNow();
			return;
		}

		// Mirror at the layer. Two-handed clips do not mirror: both hands stay
		// canonical.
		boolean mirrored = !clip.twoHanded && arm == HumanoidArm.LEFT;
		// Offsets become whole ticks and never go negative: 2.6 starts at 3, -1 at 0.
		layer.play(clip, animation, mirrored, Math.max(0, Math.round(offset)), fadeIn, target);
	}

	@Override
	public void stop(AbstractClientPlayer player, int fadeOut)
	{
		SmithLayer layer = layer(player);
		if (layer == null)
			return;
		// Zero or negative fades stop at once instead of fading.
		if (fadeOut <= 0)
			layer.stopNow();
		else
			layer.stop(fadeOut);
	}

	@Override
	public boolean owns(LivingEntity entity)
	{
		if (entity instanceof AbstractClientPlayer player)
		{
			SmithLayer layer = layer(player);
			return layer != null && layer.isActive();
		}
		return false;
	}

	/** Forget which clips were reported missing, so a reload reports them again. */
	@Override
	public void reload()
	{
		MISSING.clear();
	}

	/**
	 * Drive another player model by time offset. {@code updatePart} writes all
	 * three rotation axes of each part.
	 */
	@Override
	public void sample(HumanoidModel<?> model, SmithClip playing, boolean mirror, double elapsed, boolean reduced)
	{
		KeyframeAnimation animation = clip(playing, reduced);
		if (animation == null)
			return;
		// Constructed straight from the cached animation, outside the player's own layer.
		int tick = (int) Math.floor(Math.max(0D, elapsed));
		if (playing.loop && playing.length > 0)
			tick %= playing.length;
		float delta = (float) (Math.max(0D, elapsed) - Math.floor(Math.max(0D, elapsed)));

		// A new player per call, so no state carries between calls and the player's own layer is
		// untouched.
		KeyframeAnimationPlayer keyframes = new KeyframeAnimationPlayer(animation, tick);
		IAnimation layer = mirror
			? new ModifierLayer(keyframes,
				new AbstractModifier[]{
					new MirrorModifier(true) })
			: keyframes;
		// When the keyframe player is not active, the model keeps its current pose.
		if (!layer.isActive())
			return;
		layer.setupAnim(delta);

		AnimationApplier applier = new AnimationApplier(layer);
		applier.setTickDelta(delta);
		// Only head, torso and arms are driven; legs are left as posed.
		applier.updatePart("head", model.f_102808_);
		applier.updatePart("torso", model.f_102810_);
		applier.updatePart("rightArm", model.f_102811_);
		applier.updatePart("leftArm", model.f_102812_);
	}

	/** Reduced motion prefers the calm clip, falling back to the full one. */
	@Nullable
	static KeyframeAnimation clip(SmithClip clip, boolean reduced)
	{
		KeyframeAnimation animation = PlayerAnimationRegistry.getAnimation(clip.id(reduced));
		if (animation == null && reduced)
			animation = PlayerAnimationRegistry.getAnimation(clip.id(false));
		// add returns false for an id already reported. The key is the full clip id, even when the
		// reduced clip was asked for.
		if (animation == null && MISSING.add(clip.id(false)))
			// Reported once per clip until the next reload.
			ImmersiveSmithing.LOGGER.error(
				"Smith body clip {} is missing (assets/immersive_smithing/player_animation/{}.json)",
				clip.id(false), clip.assetName());
		return animation;
	}

	/**
	 * Which of our clips, full and reduced, did not load.
	 */
	public static Set<ResourceLocation> missingClips()
	{
		Set<ResourceLocation> missing = new HashSet<>();
		// Looks both variants up directly; nothing is logged or added to MISSING.
		for (SmithClip clip : SmithClip.values())
		{
			if (PlayerAnimationRegistry.getAnimation(clip.id(false)) == null)
				missing.add(clip.id(false));
			if (PlayerAnimationRegistry.getAnimation(clip.id(true)) == null)
				missing.add(clip.id(true));
		}
		return missing;
	}

}
