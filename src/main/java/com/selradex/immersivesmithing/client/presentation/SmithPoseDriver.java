package com.selradex.immersivesmithing.client.presentation;

import com.selradex.immersivesmithing.work.presentation.SmithClip;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Backend that plays {@link SmithClip}s on players. {@link #NONE} is used when no animation backend is available and
 * does nothing.
 */
public interface SmithPoseDriver {

	/** Whether this driver can play clips at all. */
	boolean available();

	/**
	 * Starts a clip.
	 *
	 * @param seekTicks  clip time to start at, in ticks.
	 * @param blendTicks blend-in time, in ticks.
	 * @param target     world position the clip aims at, or null when there is none.
	 */
	void play(AbstractClientPlayer player, SmithClip clip, HumanoidArm arm, float seekTicks, int blendTicks,
		boolean reduced, @Nullable Vec3 target);

	/**
	 * Stops the player's clip. A fade of 0 stops at once; ActorPoses passes 0 or 4.
	 */
	void stop(AbstractClientPlayer player, int fadeTicks);

	/** Whether this driver currently controls the entity's pose. */
	boolean owns(LivingEntity entity);

	/** Reloads the driver's animation data. */
	void reload();

	/** Applies {@code clip} directly to {@code model} at the given time. */
	void sample(HumanoidModel<?> model, SmithClip clip, boolean mirror, double elapsed, boolean reduced);

	/**
	 * Fallback when no backend is available. Every call is a no-op, so ActorPoses can call it
	 * without checks.
	 */
	SmithPoseDriver NONE = new SmithPoseDriver() {

		@Override
		public boolean available() {
			// Being unavailable keeps ActorPoses.enabled() false, so no clips are chosen.
			return false;
		}

		@Override
		public void play(AbstractClientPlayer player, SmithClip clip, HumanoidArm arm, float seekTicks, int blendTicks,
			boolean reduced, @Nullable Vec3 target) {
		}

		@Override
		public void stop(AbstractClientPlayer player, int fadeTicks) {
		}

		@Override
		public boolean owns(LivingEntity entity) {
			// Never claims an entity, so ActorPoses.owns() is always false with this driver.
			return false;
		}

		@Override
		public void reload() {
		}

		@Override
		public void sample(HumanoidModel<?> model, SmithClip clip, boolean mirror, double elapsed, boolean reduced) {
		}
	};
}
