package com.selradex.immersivesmithing.client.presentation.anim;

import com.selradex.immersivesmithing.work.presentation.SmithClip;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AdjustmentModifier;
import dev.kosmx.playerAnim.api.layered.modifier.MirrorModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.lang.ref.WeakReference;
import java.util.Optional;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Our body-animation layer: plays one smith clip, mirrored at the layer when
 * needed, and turns the working arms toward the target.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class SmithLayer extends ModifierLayer<IAnimation>
{
	/** Most an arm turns sideways toward the target, in degrees. */
	static final float MAX_YAW_DEGREES = 25F;

	/** Largest pitch correction toward the target, in radians. */
	private static final float MAX_PITCH = 0.5F;

	// Weak, so the layer never keeps a player alive; once it is gone the correction does nothing.
	private final WeakReference<AbstractClientPlayer> player;

	@Nullable
	private Vec3 target;
	@Nullable
	private SmithClip clip;
	private boolean mirrored;

	SmithLayer(AbstractClientPlayer player)
	{
		// Starts empty. The correction below is the first modifier, the one stopNow keeps.
		super(null);
		this.player = new WeakReference<>(player);
		// The correction turns the working arms toward the target, and nothing else.
		addModifierLast(new AdjustmentModifier(this::correction));
	}

	void play(SmithClip clip, KeyframeAnimation animation, boolean mirrored, int startTick, int fadeIn, @Nullable Vec3 target)
	{
		KeyframeAnimationPlayer keyframes = new KeyframeAnimationPlayer(animation, startTick)
			.setFirstPersonMode(FirstPersonMode.DISABLED);
		// A fresh mirror per clip.
		IAnimation next = new ModifierLayer(keyframes, new AbstractModifier[]{
			new MirrorModifier(mirrored) });

		// Set before the swap so the correction already aims the new clip's arms.
		this.clip = clip;
		this.mirrored = mirrored;
		this.target = target;
		if (fadeIn > 0)
			replaceAnimationWithFade(AbstractFadeModifier
				.standardFadeIn(fadeIn, Ease.INOUTSINE), next, true);
		else
			setAnimation(next);
	}

	/** Fade out to no animation. */
	void stop(int fadeOut)
	{
		// Cleared at once, so the arms stop turning while the body fades out.
		this.clip = null;
		this.target = null;
		replaceAnimationWithFade(AbstractFadeModifier
			.standardFadeIn(fadeOut, Ease.INOUTSINE), null);
	}

	/** Stop at once, without a fade; only the correction modifier is kept. */
	void stopNow()
	{
		this.clip = null;
		this.target = null;
		// Removes every modifier after the first, the correction added in the constructor.
		while (size() > 1)
			removeModifier(size() - 1);
		setAnimation(null);
	}

	@Nullable
	SmithClip clip()
	{
		return clip;
	}

	/**
	 * Turn the working arm, or both arms of a two-handed clip, toward the target.
	 * Other parts are left alone.
	 */
	private Optional<AdjustmentModifier.PartModifier> correction(String part)
	{
		AbstractClientPlayer smith = player.get();
		Vec3 at = target;
		SmithClip current = clip;
		if (smith == null || at == null || current == null)
			return Optional.empty();

		boolean right = part.equals("rightArm");
		if (!right && !part.equals("leftArm"))
			return Optional.empty();
		// The arm doing the work, after any mirroring; a two-handed clip moves both.
		boolean acting = mirrored ? !right : right;
		// Mirrored, leftArm is the acting arm. A two-handed clip corrects both arms either way.
		if (!acting && !current.twoHanded)
			return Optional.empty();

		double dx = at.f_82479_ - smith.m_20185_();
		double dz = at.f_82481_ - smith.m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);

		// Full strength within 2.5 blocks, fading out to nothing at 4.
		float weight = (float) Mth.m_14008_((4D - horizontal) / 1.5D, 0D, 1D);
		if (weight <= 0F)
			return Optional.empty();

		// Yaw toward the target relative to the body, limited to MAX_YAW_DEGREES.
		float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
		// The wrapped difference from the body yaw is clamped to ±25°, turned into radians
		// (0.017453292 per degree) and scaled by weight.
		float yaw = Mth.m_14036_(Mth.m_14177_(targetYaw - smith.f_20883_),
			-MAX_YAW_DEGREES, MAX_YAW_DEGREES) * 0.017453292F * weight;

		// Pitch from the height of the block under the target relative to the feet.
		double floor = Math.floor(at.f_82480_ - 0.001D) - smith.m_20186_();
		float pitch = (float) Mth.m_14008_(-floor * 0.45D, -MAX_PITCH, MAX_PITCH) * weight;

		// Rotation only; the part is not moved.
		return Optional.of(new AdjustmentModifier.PartModifier(new Vec3f(pitch, yaw, 0F), Vec3f.ZERO));
	}

}
