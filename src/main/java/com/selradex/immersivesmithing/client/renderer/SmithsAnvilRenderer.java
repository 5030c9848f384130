/*
 * Draws what lies on a smith's anvil: a finished output item, the workpiece being forged, its
 * fittings and, while the station is focused, a hammer. The main render method reads the facing
 * from the block state and gets a time value from PresentationClock. It then turns everything
 * about the block centre to match that facing, so the output, the workpiece and the fittings share
 * one frame. Flip and fitting animations take their progress from StationVisuals. ClientConfig can
 * switch off the work guides or force each animation straight to its end state.
 */
package com.selradex.immersivesmithing.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.selradex.immersivesmithing.block.SmithsAnvilBlock;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.client.presentation.PresentationClock;
import com.selradex.immersivesmithing.client.presentation.StationVisuals;
import com.selradex.immersivesmithing.client.station.SeeThrough;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.client.work.BladeWorkpieceModel;
import com.selradex.immersivesmithing.client.work.HeatColors;
import com.selradex.immersivesmithing.client.work.SceneTools;
import com.selradex.immersivesmithing.client.work.WorkEffects;
import com.selradex.immersivesmithing.client.work.WorkTargets;
import com.selradex.immersivesmithing.client.work.WorkpieceRenderer;
import com.selradex.immersivesmithing.client.work.WorkpieceShape;
import com.selradex.immersivesmithing.client.work.WorkpieceVisual;
import com.selradex.immersivesmithing.client.work.WorkpieceVisuals;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class SmithsAnvilRenderer implements BlockEntityRenderer<SmithsAnvilBlockEntity> {

    /**
     * Scale for a fitting once seated, also used for the see-through guide that marks where a
     * loose fitting belongs, so the guide matches the seated size.
     */
    private static final float SEATED = 0.3f;

    private final ItemRenderer itemRenderer;

    public SmithsAnvilRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    @Override
    public int m_142163_() {
        return 48;
    }

    @Override
    public void m_6922_(SmithsAnvilBlockEntity anvil, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = anvil.m_58900_();
        // If the block here is not a SmithsAnvilBlock, it falls back to NORTH instead of reading a
        // FACING property the state may not have.
        Direction facing = state.m_60734_() instanceof SmithsAnvilBlock
                ? state.m_61143_(SmithsAnvilBlock.FACING) : Direction.NORTH;
        WorkEffects.seen(anvil);

        // Focus, hover targets and the hammer depend on live; when it is false, target stays null
        // and no guides come from watching.
        boolean live = PresentationClock.isWorld(anvil.m_58904_());
        double now = PresentationClock.ticks(anvil.m_58904_(), partialTick);

        if (anvil.hasOutput()) {
            renderOutput(anvil, anvil.output(), facing, pose, buffers, light);
        }

        WorkpieceData workpiece = anvil.workpiece();
        if (workpiece != null) {
            ProcessState p = workpiece.process();
            WorkpieceShape shape = WorkpieceShape.of(workpiece);
            BladeWorkpieceModel blade = BladeWorkpieceModel.get(workpiece.target(), shape.visual);

            boolean watched = live && StationFocus.focusedOn(anvil.m_58899_());
            // The focused target drives the hover highlight and the socket guides.
            WorkTargets.Target target = live ? StationFocus.target(anvil.m_58899_()) : null;

            // seat is the flip progress, where 1 means settled; the roll block below runs only
            // while it is under 1.
            float seat = StationVisuals.flip(anvil, workpiece, p.flipped, now);
            // Reduced motion pins seat at 1, so the roll and lift block is skipped entirely.
            if (ClientConfig.reducedStationMotion()) seat = 1f;
            // -1 matches no operation index, so nothing is highlighted unless an OPERATION target
            // is aimed at.
            int hoverOp = target != null && target.kind() == WorkTargets.Kind.OPERATION ? target.index() : -1;

            // Guides need the config switch plus either focus on this anvil or a shapeable stage;
            // sockets later combine this with the quenched stage.
            boolean guides = ClientConfig.get(ClientConfig.SHOW_WORK_GUIDES)
                    && (watched || p.stage.shapeable());

            pose.m_85836_();
            // Rotate about the block centre rather than its corner.
            pose.m_85837_(0.5, 0.0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(StationLayout.yaw(facing)));
            pose.m_85837_(-0.5, 0.0, -0.5);
            pose.m_85836_();
            pose.m_85837_(StationLayout.ANVIL_WORK_CENTER.f_82479_, 1.002, StationLayout.ANVIL_WORK_CENTER.f_82481_);
            pose.m_252781_(Axis.f_252436_.m_252977_(90f));
            if (seat < 1f) {
                // A smooth roll rather than a snap; the lift carries the piece over the
                // edge so it never cuts through the anvil mid-turn.
                float e = seat * seat * (3f - 2f * seat);
                // The piece is raised by half its thickness, rolled, then lowered again, so it
                // turns about its middle rather than its bottom face.
                float half = shape.maxThickness() * 0.5f;
                pose.m_252880_(0f, half + Mth.m_14031_(e * (float) Math.PI) * 0.07f, 0f);
                pose.m_252781_(Axis.f_252529_.m_252977_(180f * (1f - e)));
                pose.m_252880_(0f, -half, 0f);
            }

            // The blade model is used only when one exists for this target and the work is
            // complete or quenched; otherwise the generic renderer draws the shape.
            if (blade != null && (p.allComplete() || p.stage.quenched())) {
                blade.render(pose, buffers, shape.visual, p, anvil.currentHeat(),
                        HeatColors.coldColor(workpiece.family().m_135815_()), light);
            } else {
                // Process state, and with it the operation hover and guides, is passed only during
                // shapeable stages; otherwise null goes in and guides are off.
                WorkpieceRenderer.render(pose, buffers, shape, anvil.currentHeat(),
                        HeatColors.coldColor(workpiece.family().m_135815_()), light,
                        p.stage.shapeable() ? p : null, hoverOp, guides && p.stage.shapeable());
            }
            pose.m_85849_();

            // Fittings are drawn after the inner transforms are undone, so socket and supply
            // positions sit in the facing-turned block frame without the work-centre offset, turn
            // or roll.
            if (!p.sockets.isEmpty()) {
                renderComponents(anvil, workpiece, p, shape, blade != null,
                        guides, target, now, pose, buffers, light);
            }
            pose.m_85849_();
        }

        // The hammer is drawn whenever the anvil is focused in a live world, even with no
        // workpiece.
        if (live && StationFocus.focusedOn(anvil.m_58899_())) {
            pose.m_85836_();
            SceneTools.renderHammer(pose, buffers, anvil.m_58899_(), light);
            pose.m_85849_();
        }
    }

    /**
     * Fittings lie on the supply board until they are seated; once the piece is quenched,
     * a see-through guide shows where each loose fitting belongs.
     */
    private void renderComponents(SmithsAnvilBlockEntity anvil, WorkpieceData piece,
                                  ProcessState p, WorkpieceShape shape, boolean blade,
                                  boolean guides, @Nullable WorkTargets.Target target, double now,
                                  PoseStack pose, MultiBufferSource buffers, int light) {
        boolean waiting = p.stage.quenched();
        // attached counts seated sockets and last keeps the highest seated index; both feed the
        // fitting animation, and last stays -1 when nothing is seated.
        int pending = 0, attached = 0, last = -1;
        for (int i = 0; i < p.sockets.size(); i++) {
            if (p.sockets.get(i).attached()) { attached++; last = i; }
        }
        float fit = StationVisuals.fit(anvil, piece, attached, last, now);
        // mover is -1 when the fit has finished or reduced motion is on, so no socket gets the
        // carried animation.
        int mover = fit < 1f && !ClientConfig.reducedStationMotion()
                ? StationVisuals.fitIndex(anvil) : -1;

        for (int i = 0; i < p.sockets.size(); i++) {
            ProcessState.Socket socket = p.sockets.get(i);
            ItemStack display = socket.display();
            // Sockets with an empty display item are skipped and do not advance pending, so they
            // take no place on the board.
            if (display.m_41619_()) continue;
            boolean upright = socket.name().equals("grip") || socket.name().equals("haft") || socket.name().equals("strap");
            // On a blade, attached grips and guards are not drawn as separate items.
            if (blade && socket.attached() && (upright || socket.name().equals("guard"))) continue;

            // The socket position follows the flip of the piece.
            float[] uv = shape.visual.socket(socket.name(), i);
            // The socket's seated position is worked out even for loose fittings, because the
            // see-through guide below is drawn there.
            Vec3 setting = WorkTargets.pieceToAnvil(
                    shape.point(uv[0], WorkpieceShape.visibleV(uv[1], p.flipped)));
            float laying = upright ? 90f : 0f;
            Vec3 at;
            float spin;
            if (!socket.attached()) {
                // Loose fittings are laid side by side on the supply board.
                at = StationLayout.ANVIL_SUPPLY.m_82520_(
                        (blade ? 0.18 : 0.0) + (pending - (p.socketsLeft() - 1) / 2.0) * 0.14,
                        0.004, 0.0);
                pending++;
                spin = 90f;
            } else {
                at = setting;
                spin = laying;
                if (i == mover) {
                    // The newest fitting is carried from the board to its socket.
                    float e = fit * fit * (3f - 2f * fit);
                    Vec3 home = StationLayout.ANVIL_SUPPLY.m_82520_(0, 0.004, 0);
                    at = home.m_165921_(setting, e).m_82520_(0, Mth.m_14031_(e * (float) Math.PI) * 0.09, 0);
                    spin = Mth.m_14179_(e, 90f, laying);
                }
            }
            // Loose fittings are drawn smaller than seated ones.
            float scale = socket.attached() ? SEATED : 0.22f;
            if (!socket.attached() && waiting && ClientConfig.get(ClientConfig.SHOW_WORK_GUIDES)) {
                // A gentle pulse on loose fittings once the piece is quenched.
                scale *= 1f + 0.08f * Mth.m_14031_(anvil.clock() % 40 / 40f * (float) Math.PI * 2f);
            }
            renderComponent(anvil, display, i, at, spin, scale, pose, buffers, light, 1f);

            // The guide is drawn at the seated position, turn and size. Its alpha is 0.6 when this
            // socket is the aimed SOCKET target and 0.35 otherwise.
            if (!socket.attached() && waiting && guides) {
                // Where it fits, drawn at seated size; brighter while it is the aimed socket.
                boolean aimed = target != null && target.kind() == WorkTargets.Kind.SOCKET
                        && target.index() == i;
                renderComponent(anvil, display, i, setting, laying, SEATED, pose, buffers, light,
                        aimed ? 0.6f : 0.35f);
            }
        }
    }

    /**
     * One fitting at a given position, turn, scale and opacity.
     */
    private void renderComponent(SmithsAnvilBlockEntity anvil, ItemStack display, int index,
                                 Vec3 at, float spin, float scale, PoseStack pose,
                                 MultiBufferSource buffers, int light, float alpha) {
        pose.m_85836_();
        // The 0.01 lift sits on top of the supply board's own 0.004 offset.
        pose.m_85837_(at.f_82479_, at.f_82480_ + 0.01, at.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(spin));
        // Laid flat on the work surface.
        pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
        pose.m_252781_(Axis.f_252403_.m_252977_(-45f));
        pose.m_85841_(scale, scale, scale);
        // Any alpha below 1 goes through SeeThrough; a full alpha of 1 uses the plain item
        // renderer with the socket index passed through.
        if (alpha < 1f) {
            SeeThrough.renderItem(itemRenderer, display, pose, buffers, light,
                    anvil.m_58904_(), index, alpha);
        } else {
            itemRenderer.m_269128_(display, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                    pose, buffers, anvil.m_58904_(), index);
        }
        pose.m_85849_();
    }

    private void renderOutput(SmithsAnvilBlockEntity anvil, ItemStack output, Direction facing,
                              PoseStack pose, MultiBufferSource buffers, int light) {
        // Same facing turn and work-centre placement as the workpiece path, but with no flip roll,
        // so an output always rests in that frame.
        pose.m_85836_();
        pose.m_85837_(0.5, 0.0, 0.5);
        pose.m_252781_(Axis.f_252436_.m_252977_(StationLayout.yaw(facing)));
        pose.m_85837_(-0.5, 0.0, -0.5);
        pose.m_85837_(StationLayout.ANVIL_WORK_CENTER.f_82479_, 1.002, StationLayout.ANVIL_WORK_CENTER.f_82481_);
        pose.m_252781_(Axis.f_252436_.m_252977_(90f));

        WorkpieceVisual visual = WorkpieceVisuals.get(anvil.outputVisual());
        BladeWorkpieceModel blade = BladeWorkpieceModel.get(output, visual);
        // A blade output is posed by its model from the visual length and the stored flip flag;
        // any other output is lifted 0.03 and drawn at 0.55 scale.
        if (blade != null) {
            blade.pose(pose, visual.length(), anvil.outputFlipped());
        } else {
            // Other outputs are laid flat on the anvil.
            pose.m_85837_(0, 0.03, 0);
            pose.m_252781_(Axis.f_252529_.m_252977_(-90f));
            pose.m_252781_(Axis.f_252403_.m_252977_(-45f));
            pose.m_85841_(0.55f, 0.55f, 0.55f);
        }
        // The last argument is a value derived from the block position, unlike fittings, which
        // pass their socket index.
        itemRenderer.m_269128_(output, ItemDisplayContext.NONE, light, OverlayTexture.f_118083_,
                pose, buffers, anvil.m_58904_(), (int) anvil.m_58899_().m_121878_());
        pose.m_85849_();
    }
}
