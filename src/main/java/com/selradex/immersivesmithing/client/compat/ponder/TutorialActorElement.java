package com.selradex.immersivesmithing.client.compat.ponder;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.client.presentation.ActorPoses;
import com.selradex.immersivesmithing.client.presentation.geo.ToolRenderContext;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.work.presentation.SmithClip;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;

import net.createmod.ponder.api.level.PonderLevel;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.element.AnimatedSceneElementBase;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The smith the camera follows.
 *
 * <p>The body is a {@link PlayerModel} textured with the default skin, posed by the
 * {@link ActorPoses} driver, and each hand draws its held stack with the item's third-person
 * display transforms. The smith can walk between points, face a heading and play clips.
 */
final class TutorialActorElement extends AnimatedSceneElementBase {

    private static final ResourceLocation SKIN = DefaultPlayerSkin.m_118626_();

    /**
     * The model is one instance for all actors, built on first render. Its parts are reset in
     * posture() every frame, because the pose from the last draw stays on it.
     */
    @Nullable
    private static PlayerModel<AbstractClientPlayer> model;

    private final Vec3 startPos;
    private final float startYaw;
    private final ItemStack startMain;
    private final ItemStack startOff;

    private Vec3 from;
    private Vec3 to;
    private int walkStart;
    private int walkTicks;
    private float yaw;
    private ItemStack main;
    private ItemStack off;

    @Nullable
    private SmithClip clip;
    private boolean mirrored;
    private int clipStart;

    @Nullable
    private SmithClip idle;
    private boolean idleMirrored;

    TutorialActorElement(Vec3 pos, float yaw, ItemStack main, ItemStack off) {
        this.startPos = pos;
        this.startYaw = yaw;
        // The stacks are copied so later changes to the caller's stacks cannot alter the reset
        // state. restore() copies again, so a hold() during playback never touches these copies.
        this.startMain = main.m_41777_();
        this.startOff = off.m_41777_();
        restore();
    }

    private void restore() {
        // With from equal to to, position() returns startPos whether or not a walk was pending.
        from = to = startPos;
        walkTicks = 0;
        walkStart = 0;
        yaw = startYaw;
        main = startMain.m_41777_();
        off = startOff.m_41777_();
        idle = null;
        clip = null;
        idleMirrored = false;
        mirrored = false;
        clipStart = 0;
    }

    @Override
    public void reset(PonderScene scene) {
        super.reset(scene);
        // Ponder replays a scene by resetting it, so all choreography must return to its start
        // values.
        restore();
    }

    // --- Choreography ---------------------------------------------------------------------

    void play(SmithClip next, InteractionHand hand, int now) {
        this.clip = next;
        // A one-handed clip played with the off hand runs mirrored.
        this.mirrored = !next.twoHanded && hand == InteractionHand.OFF_HAND;
        this.clipStart = now;
    }

    void idle(@Nullable SmithClip ready, InteractionHand hand) {
        this.idle = ready;
        this.idleMirrored = ready != null && !ready.twoHanded && hand == InteractionHand.OFF_HAND;
    }

    /** Glides from wherever the smith stands to {@code target} over {@code ticks} ticks. */
    void walk(Vec3 target, int now, int ticks) {
        // Starting from the interpolated position lets a walk issued mid-walk continue from where
        // the smith stands, without a jump.
        this.from = position(now);
        this.to = target;
        this.walkStart = now;
        // At least one tick keeps position() from dividing by zero. A zero-tick walk arrives one
        // tick after it starts.
        this.walkTicks = Math.max(1, ticks);
    }

    void face(float degrees) {
        this.yaw = degrees;
    }

    /** Sets what the smith holds in each hand. */
    void hold(ItemStack mainHand, ItemStack offHand) {
        this.main = mainHand.m_41777_();
        this.off = offHand.m_41777_();
    }

    ItemStack mainHand() {
        return main;
    }

    private Vec3 position(double now) {
        if (walkTicks <= 0) {
            return to;
        }
        // The fraction is clamped, so the smith stays at the target once the walk ends. Example:
        // walkStart 10, walkTicks 20, now 20 gives t 0.5, halfway.
        double t = Mth.m_14008_((now - walkStart) / walkTicks, 0.0, 1.0);
        return from.m_165921_(to, t);
    }

    // --- Render ---------------------------------------------------------------------------

    @Override
    protected void renderLast(PonderLevel world, MultiBufferSource buffer, GuiGraphics graphics, float fade, float pt) {
        PonderScene scene = world.scene;
        if (scene == null) {
            return;
        }
        // The partial tick smooths walking and clips between scene ticks.
        double now = scene.getCurrentTime() + pt;

        PlayerModel<AbstractClientPlayer> m = model();

        Vec3 at = position(now);
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_85837_(at.f_82479_, at.f_82480_, at.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - shownYaw(now)));

        // The player render convention: flip the upside-down rig, then scale it to player size.
        pose.m_85841_(-1, -1, 1);
        pose.m_85841_(0.9375F, 0.9375F, 0.9375F);
        // The flip turns the rig upright. 0.9375 is 15/16 player scale, and the shift puts the
        // feet on the actor's position.
        pose.m_252880_(0, -1.501F, 0);

        posture(m, now);

        // Draw the body with the default skin.
        int light = lightCoordsFromFade(fade);
        m.m_7695_(pose, buffer.m_6299_(RenderType.m_110458_(SKIN)), light, OverlayTexture.f_118083_,
                1, 1, 1, 1);

        // Each arm draws its held stack, if any.
        held(m, pose, buffer, HumanoidArm.RIGHT, main, light, world);
        held(m, pose, buffer, HumanoidArm.LEFT, off, light, world);

        pose.m_85849_();
    }

    /** The yaw to render at: the direction of travel while walking, otherwise the set heading. */
    private float shownYaw(double now) {
        // Below 1e-4 squared distance, which is 0.01 blocks, atan2 has no direction, so the set
        // heading is kept.
        boolean walking = walkTicks > 0 && (now - walkStart) < walkTicks && from.m_82557_(to) > 1.0e-4;
        if (!walking) {
            return yaw;
        }
        // The direction of travel as a rotation about Y.
        return (float) Math.toDegrees(Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
    }

    /** Resets the body, then applies a walk cycle while walking, then lets the clip overwrite what it claims. */
    private void posture(PlayerModel<AbstractClientPlayer> m, double now) {
        // Every part is reset and both flags are cleared, so no pose from a previous frame or
        // actor carries over.
        m.f_102808_.m_233569_();
        m.f_102810_.m_233569_();
        m.f_102811_.m_233569_();
        m.f_102812_.m_233569_();
        m.f_102813_.m_233569_();
        m.f_102814_.m_233569_();
        m.f_102817_ = false;
        m.f_102610_ = false;

        boolean walking = walkTicks > 0 && (now - walkStart) < walkTicks;
        if (walking) {
            // The classic limb swing, keyed to distance covered.
            double walked = from.m_82554_(to) * Mth.m_14008_((now - walkStart) / walkTicks, 0.0, 1.0);
            float swing = (float) (walked * 4.0D);
            m.f_102813_.f_104203_ = Mth.m_14089_(swing * 0.6662F) * 1.1F;
            // Each leg is half a cycle behind the other, and each arm moves opposite the leg on
            // its side, with a smaller amplitude.
            m.f_102814_.f_104203_ = Mth.m_14089_(swing * 0.6662F + (float) Math.PI) * 1.1F;
            m.f_102811_.f_104203_ = Mth.m_14089_(swing * 0.6662F + (float) Math.PI) * 0.7F;
            m.f_102812_.f_104203_ = Mth.m_14089_(swing * 0.6662F) * 0.7F;
        }

        // A finished one-shot falls back to the idle clip when the smith is not walking.
        SmithClip playing = this.clip;
        boolean mirror = mirrored;
        double elapsed = now - clipStart;
        // A one-shot clip lets its last pose stand for 2 ticks past its length, then stops. A
        // looping clip never expires.
        if (playing != null && !playing.loop && elapsed >= playing.length + 2) {
            playing = null;
        }
        int start = clipStart;
        // The idle clip never plays while walking, so it cannot overwrite the walk swing.
        if (playing == null && idle != null && !walking) {
            playing = idle;
            mirror = idleMirrored;
            start = 0; // the idle clip runs on scene time
        }
        if (playing != null) {
            // The clip is sampled after the walk cycle, so the parts it sets win.
            ActorPoses.driver().sample(m, playing, mirror, now - start, ClientConfig.reducedWorkAnimations());
        }

        // These run last so each part copies the final pose of the part it follows.
        m.f_102809_.m_104315_(m.f_102808_);
        m.f_103378_.m_104315_(m.f_102810_);
        m.f_103375_.m_104315_(m.f_102811_);
        m.f_103374_.m_104315_(m.f_102812_);
        m.f_103377_.m_104315_(m.f_102813_);
        m.f_103376_.m_104315_(m.f_102814_);
    }

    /** Draws a held stack in the given arm with the item's third-person display transforms. */
    private static void held(PlayerModel<AbstractClientPlayer> m, PoseStack pose, MultiBufferSource buffer,
                             HumanoidArm arm, ItemStack stack, int light, PonderLevel world) {
        if (stack.m_41619_()) {
            return;
        }
        pose.m_85836_();
        m.m_6002_(arm, pose);
        // Turn from the arm's frame into the held-item frame.
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
        boolean left = arm == HumanoidArm.LEFT;
        // The sideways offset is mirrored for the left arm, at plus or minus 1/16.
        pose.m_252880_((left ? -1 : 1) / 16.0F, 0.125F, -0.625F);

        ItemDisplayContext context = left ? ItemDisplayContext.THIRD_PERSON_LEFT_HAND
                : ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        Runnable draw = () -> Minecraft.m_91087_().m_91291_()
                .m_269491_(null, stack, context, left, pose, buffer, world, light, OverlayTexture.f_118083_, 0);
        // Tongs holding a workpiece draw through the grip rig.
        if (stack.m_41720_() instanceof SmithingTongsItem && WorkpieceCodec.isHolding(stack)) {
            // Tongs that hold a workpiece are drawn inside ToolRenderContext.withRig. All other
            // stacks draw directly.
            ToolRenderContext.withRig(0.0F, draw);
        } else {
            draw.run();
        }
        pose.m_85849_();
    }

    private static PlayerModel<AbstractClientPlayer> model() {
        if (model == null) {
            // The wide-armed player model.
            model = new PlayerModel<>(Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171162_), false);
        }
        return model;
    }

    static void reload() {
        // Clearing the model makes the next render build it again from the current model set.
        model = null;
    }
}
