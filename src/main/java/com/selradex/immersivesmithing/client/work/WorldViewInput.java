/*
 * Turns client input into smithing station actions. onInteraction intercepts attack and use key
 * events aimed at a station block: it strikes or warns at an anvil holding a workpiece, pumps
 * forge bellows, opens the station focus view or starts grinding, cancelling the vanilla action in
 * those cases. tick drains the mod's own key presses each client tick for camera mode, focus,
 * help, flipping and grindstone aspect. Actions go out through WorkClient.send with the block
 * position and a WorkAction, while decisions rest on the block entity state the client already
 * has.
 */
package com.selradex.immersivesmithing.client.work;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.client.StationNotices;
import com.selradex.immersivesmithing.client.guide.GuideNavigator;
import com.selradex.immersivesmithing.client.guide.HelpTopics;
import com.selradex.immersivesmithing.client.station.StationFocus;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.item.SmithingHammerItem;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ShapingRules;
import com.selradex.immersivesmithing.work.SmithingActionService;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.WorkAction;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.WorkStage;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;

import org.jetbrains.annotations.Nullable;

/**
 * World-view station interaction and key actions. Sneak-use keeps vanilla behaviour; the focus key
 * opens the station view.
 */
public final class WorldViewInput {
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.m_91087_();
        var player = minecraft.f_91074_;
        // A BlockHitResult whose type is not BLOCK is a miss and is rejected too.
        if (player == null || minecraft.f_91073_ == null ||
                !(minecraft.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) return;
        BlockPos pos = hit.m_82425_();
        BlockEntity be = minecraft.f_91073_.m_7702_(pos);
        // Non-station blocks yield null here, leaving the event untouched.
        WorkLeases.Station station = SmithingActionService.stationOf(be);
        if (station == null) return;
        Direction facing = WorkTargets.facing(minecraft.f_91073_, pos);
        // Converts the hit point into the station's own frame using its facing, so part checks
        // such as bellows or book work the same whichever way the block is placed.
        var local = StationLayout.toLocal(pos, facing, hit.m_82450_());

        // The attack branch always returns, so an attack never falls through to the use handling
        // below.
        if (event.isAttack()) {
            if (be instanceof SmithsAnvilBlockEntity anvil && anvil.workpiece() != null) {
                // World-view controls shape only at an anvil holding a workpiece; at an empty anvil
                // ordinary block breaking is untouched.
                event.setCanceled(true);
                // hand() checks both hands, so the hammer may be in either; if the stage is not
                // shapeable, the use_hammer notice shows even with a hammer held.
                if (hand(player, SmithingHammerItem.class) != null && anvil.workpiece().stage().shapeable()) {
                    strike(minecraft, player, pos, facing, anvil, event);
                } else {
                    // No swing animation for a blocked strike, since nothing is sent.
                    event.setSwingHand(false);
                    StationNotices.show(Component.m_237115_(
                            "message.immersive_smithing.use_hammer"), false);
                }
            } else if (be instanceof SmithsForgeBlockEntity &&
                    StationLayout.forgePart(local) == StationLayout.ForgePart.BELLOWS) {
                // Attacking the bellows pumps them instead of breaking the forge.
                event.setCanceled(true);
                event.setSwingHand(true);
                WorkClient.send(pos, WorkAction.PUMP);
            }
            return;
        }
        // Off-hand use events pass through untouched, so one use press is handled at most once
        // here.
        if (event.isUseItem() && event.getHand() == InteractionHand.MAIN_HAND) {
            // In world camera mode, station use stays ordinary use.
            if (ClientConfig.get(ClientConfig.CAMERA_MODE) != ClientConfig.CameraMode.WORLD &&
                    focusWanted(player, be, local) && StationFocus.request(hit)) {
                event.setCanceled(true);
                event.setSwingHand(false);
                return;
            }
            // Empty-handed use of a loaded grindstone starts grinding.
            if (be instanceof SmithsGrindstoneBlockEntity grindstone && !grindstone.piece().m_41619_() &&
                    player.m_21205_().m_41619_() && !player.m_6144_()) {
                event.setCanceled(true);
                event.setSwingHand(false);
                WorkClient.send(pos, WorkAction.GRIND_HOLD);
            }
        }
    }

    /**
     * Chooses where the hammer lands: an aimed operation uses the exact hit coordinates and that
     * operation's index; otherwise the first open operation from ShapingRules.nextOperation is
     * struck at its profile centre. A result below zero means nothing is left to shape, so no
     * packet is sent.
     */
    private static void strike(Minecraft minecraft, net.minecraft.client.player.LocalPlayer player, BlockPos pos,
                               Direction facing, SmithsAnvilBlockEntity anvil, InputEvent.InteractionKeyMappingTriggered event) {
        WorkpieceData piece = anvil.workpiece();
        ProcessState process = piece.process();
        Vec3 eye = player.m_146892_();
        WorkTargets.Target target = WorkTargets.pick(minecraft.f_91073_, pos, WorkLeases.Station.ANVIL, eye, player.m_20252_(1.0F));
        float u;
        float v;
        int operation;
        if (target != null && target.kind() == WorkTargets.Kind.OPERATION) {
            u = target.u();
            v = target.v();
            operation = target.index();
        } else {
            // Not aiming at an operation: strike the centre of the next open one.
            operation = ShapingRules.nextOperation(process);
            if (operation < 0) {
                // No operation left to shape.
                event.setSwingHand(false);
                return;
            }
            u = process.profile.operations().get(operation).centerU();
            v = process.profile.operations().get(operation).centerV();
        }
        // Only bit 0 is used: 1 while the heavy key is held, else 0.
        int flags = WorkKeys.held(WorkKeys.HEAVY) ? 1 : 0;
        WorkClient.send(pos, WorkAction.STRIKE, operation, u, v, flags);
        event.setSwingHand(true);
    }

    /** Whether a station use should open the station focus view instead of ordinary use. */
    public static boolean focusWanted(net.minecraft.client.player.LocalPlayer player, BlockEntity be, Vec3 local) {
        ItemStack hand = player.m_21205_();
        if (player.m_6144_()) return false;
        if (be instanceof SmithsAnvilBlockEntity anvil) {
            WorkpieceData piece = anvil.workpiece();
            if (piece == null || anvil.hasOutput()) return false;
            if (piece.stage().shapeable() && hand(player, SmithingHammerItem.class) != null) return true;
            return piece.stage().quenched() && piece.process().needsFitting() && hand.m_41619_();
        }
        if (be instanceof SmithsForgeBlockEntity forge) {
            if (forge.job() == null) return false;
            return hand.m_41720_() instanceof SmithingTongsItem && !WorkpieceCodec.isHolding(hand) &&
                    StationLayout.forgePart(local) != StationLayout.ForgePart.BOOK;
        }
        if (be instanceof SmithsTroughBlockEntity trough) {
            if (!(hand.m_41720_() instanceof SmithingTongsItem)) return false;
            if (trough.occupied()) return !WorkpieceCodec.isHolding(hand);
            // Held work that is ready for quenching, or fully shaped.
            WorkpieceData held = WorkpieceCodec.getHeld(hand).orElse(null);
            return held != null && (held.stage() == WorkStage.QUENCHING ||
                    held.stage().shapeable() && held.process().allComplete());
        }
        if (be instanceof SmithsGrindstoneBlockEntity grindstone) {
            return !grindstone.piece().m_41619_() && hand.m_41619_();
        }
        return false;
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Nothing runs while a screen is open, so presses stay queued until it closes.
        if (player == null || minecraft.f_91073_ == null || minecraft.f_91080_ != null) return;
        // The target is read once, before the key loops, so every press handled this tick acts on
        // the same block.
        BlockPos pos = minecraft.f_91077_ instanceof BlockHitResult hit &&
                hit.m_6662_() == HitResult.Type.BLOCK ? hit.m_82425_() : null;
        BlockEntity be = pos != null ? minecraft.f_91073_.m_7702_(pos) : null;
        // Station keys are only handled while no screen is open.
        while (WorkKeys.CAMERA.m_90859_()) {
            ClientConfig.CameraMode current = ClientConfig.get(ClientConfig.CAMERA_MODE);
            // Cycles through the modes and wraps the last back to the first: with three modes,
            // ordinal 2 gives (2 + 1) % 3 = 0.
            ClientConfig.CameraMode next = ClientConfig.CameraMode.values()[
                    (current.ordinal() + 1) % ClientConfig.CameraMode.values().length];
            ClientConfig.CAMERA_MODE.set(next);
            // Saved at once so the chosen mode persists beyond this session.
            ClientConfig.SPEC.save();
            StationNotices.show(Component.m_237110_(
                    "message.immersive_smithing.camera_mode", Component.m_237115_(
                            "camera.immersive_smithing." + next.name().toLowerCase(Locale.ROOT))), false);
        }
        while (WorkKeys.FOCUS.m_90859_()) {
            if (be != null && SmithingActionService.stationOf(be) != null && minecraft.f_91077_ instanceof BlockHitResult hit) {
                // In world camera mode the focus key only shows a notice naming the camera key
                // instead of opening the view.
                if (ClientConfig.get(ClientConfig.CAMERA_MODE) == ClientConfig.CameraMode.WORLD) {
                    StationNotices.show(Component.m_237110_(
                            "message.immersive_smithing.world_view_selected", WorkKeys.name(WorkKeys.CAMERA)), false);
                } else {
                    StationFocus.request(hit);
                }
            }
        }
        while (WorkKeys.HELP.m_90859_()) {
            help(minecraft, player, pos, be);
        }
        while (WorkKeys.FLIP.m_90859_()) {
            if (be instanceof SmithsAnvilBlockEntity anvil && anvil.workpiece() != null) {
                WorkClient.send(pos, WorkAction.FLIP);
            }
        }
        while (WorkKeys.NEXT.m_90859_()) {
            if (be instanceof SmithsGrindstoneBlockEntity stone && !stone.piece().m_41619_()) {
                // The value is chosen from the stone's current efficacy(): 0 when it is true, 1
                // otherwise; PREVIOUS below sends the same value.
                WorkClient.send(pos, WorkAction.GRIND_ASPECT, stone.efficacy() ? 0 : 1, 0f, 0f, 0);
            }
        }
        while (WorkKeys.PREVIOUS.m_90859_()) {
            if (be instanceof SmithsGrindstoneBlockEntity stone && !stone.piece().m_41619_()) {
                WorkClient.send(pos, WorkAction.GRIND_ASPECT, stone.efficacy() ? 0 : 1, 0f, 0f, 0);
            }
        }
    }

    /**
     * Without a looked-at station, the topic comes only from the most recent failure notice and
     * may be absent, in which case nothing opens. At a station, the aimed target kind narrows the
     * topic, and the callback handed to GuideNavigator sends GRIND_STOP if the grindstone is
     * loaded and a key from the game options is still down.
     */
    private static void help(Minecraft minecraft, LocalPlayer player,
                             @Nullable BlockPos pos, @Nullable BlockEntity be) {
        WorkLeases.Station station = SmithingActionService.stationOf(be);
        String recentFailure = StationNotices.recentFailureKey();
        if (station == null || pos == null) {
            var topic = HelpTopics.forFailure(recentFailure);
            if (topic != null) GuideNavigator.help(topic, () -> {}, GuideNavigator.HelpMode.KEY, null);
            return;
        }
        WorkTargets.Target target = WorkTargets.pick(minecraft.f_91073_, pos, station,
                player.m_146892_(), player.m_20252_(1.0F));
        var topic = HelpTopics.forStation(station, be, target != null ? target.kind() : null, recentFailure);
        GuideNavigator.help(topic, () -> {
            if (be instanceof SmithsGrindstoneBlockEntity stone && !stone.piece().m_41619_() &&
                    minecraft.f_91066_.f_92095_.m_90857_()) WorkClient.send(pos, WorkAction.GRIND_STOP);
        }, GuideNavigator.HelpMode.KEY, pos);
    }

    @Nullable
    public static BlockPos lookedAtStation() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || !(minecraft.f_91077_ instanceof BlockHitResult hit) ||
                hit.m_6662_() != HitResult.Type.BLOCK) return null;
        return SmithingActionService.stationOf(minecraft.f_91073_.m_7702_(hit.m_82425_())) != null ?
                hit.m_82425_() : null;
    }

    @Nullable
    private static InteractionHand hand(net.minecraft.client.player.LocalPlayer player, Class<?> type) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (type.isInstance(player.m_21120_(hand).m_41720_())) return hand;
        }
        return null;
    }

    /**
     * Only static members, so no instances are made.
     */
    private WorldViewInput() {}
}
