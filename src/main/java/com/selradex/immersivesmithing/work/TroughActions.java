/*
 * Handles player use of a quench trough. use sends the held item to bucket filling or emptying, to
 * lowering or lifting with tongs, or to a status report. lower moves a piece from tongs into the
 * trough after checks on stage, completion, heat and occupancy. lift takes it back: if it stayed
 * immersed through the quench, it is scored and marked cooled, then either returned to the tongs
 * for fitting or turned into a finished item. Both take a trough lease from WorkLeases before
 * changing anything, and report through Feedback and WorkEvents.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.advancement.ModAdvancements;
import com.selradex.immersivesmithing.api.event.ItemSmithedEvent;
import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.quality.SigningService;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Quench-trough interactions: filling and emptying the trough with buckets,
 * lowering a workpiece held in tongs and lifting it out again.
 */
public final class TroughActions {

    /**
     * Branches are tried in order and each returns, so only one handles an interaction; tongs are
     * checked before the hot-workpiece and bare-hand cases.
     */
    public static void use(ServerPlayer player, SmithsTroughBlockEntity trough,
                           InteractionHand hand, ItemStack held) {
        if (held.m_150930_(Items.f_42447_)) {
            if (!trough.canAcceptBucket()) {
                Feedback.fail(player, "trough_full");
                return;
            }
            trough.addBucket();
            // When f_35937_ is set the held stack is left as is; otherwise ItemUtils exchanges it
            // for f_42446_.
            if (!player.m_150110_().f_35937_) {
                player.m_21008_(hand, ItemUtils.m_41813_(held, player,
                        new ItemStack(Items.f_42446_)));
            }
            player.m_9236_().m_5594_(null, trough.m_58899_(), ModSounds.TROUGH_FILL.get(),
                    SoundSource.BLOCKS, 1f, 1f);
            return;
        }
        if (held.m_150930_(Items.f_42446_)) {
            // takeBucket reports whether enough water was there; on false nothing is exchanged.
            if (trough.takeBucket()) {
                player.m_21008_(hand, ItemUtils.m_41813_(held, player,
                        new ItemStack(Items.f_42447_)));
                player.m_9236_().m_5594_(null, trough.m_58899_(),
                        SoundEvents.f_11781_, SoundSource.BLOCKS, 1f, 1f);
            } else {
                Feedback.fail(player, "trough_not_enough_water");
            }
            return;
        }
        if (held.m_41720_() instanceof SmithingTongsItem) {
            // Loaded tongs always go to lower, even into an occupied trough, where lower refuses
            // with trough_busy; empty tongs lift only when the trough is occupied.
            if (WorkpieceCodec.isHolding(held)) {
                lower(player, trough, hand);
            } else if (trough.occupied()) {
                lift(player, trough, hand);
            } else {
                Feedback.fail(player, "nothing_to_quench");
            }
            return;
        }
        if (held.m_150930_(ModItems.HOT_WORKPIECE.get())) {
            Feedback.fail(player, "use_tongs_to_quench");
            return;
        }
        if (held.m_41619_()) {
            // Bare hand: report quench progress or the water left.
            WorkpieceData piece = trough.quenchPiece();
            // A piece that is not yet immersed has no quench progress, so the water count is shown
            // instead.
            if (piece != null && trough.immersed()) {
                int progress = QuenchRules.progress(piece.process(), trough.quenchDuration());
                // Progress is in thousandths: 640 shows as 64 percent, and any value from 1000 up
                // reads as ready, shown as at most 100.
                Feedback.info(player, progress >= 1_000 ? "quench_ready_to_lift" : "quench_in_progress",
                        Math.min(100, progress / 10));
            } else {
                Feedback.info(player, "trough_status", trough.quenchesLeft());
            }
            return;
        }
        Feedback.fail(player, "trough_only_workpieces");
    }

    /**
     * Lowers the workpiece held in tongs into the trough. {@code preferred} is
     * the interacting hand (see {@link ForgeActions#findTongs}).
     */
    public static void lower(ServerPlayer player, SmithsTroughBlockEntity trough,
                             @Nullable InteractionHand preferred) {
        // The interacting hand is used only if its tongs hold a piece; otherwise findTongs with
        // true searches for loaded tongs.
        InteractionHand hand = preferred != null && WorkpieceCodec.isHolding(player.m_21120_(preferred))
                ? preferred : ForgeActions.findTongs(player, true);
        if (hand == null) {
            Feedback.fail(player, "nothing_to_quench");
            return;
        }
        ItemStack tongs = player.m_21120_(hand);
        WorkpieceData piece = WorkpieceCodec.getHeld(tongs).orElse(null);
        if (piece == null) {
            Feedback.fail(player, "workpiece_unreadable");
            return;
        }
        ProcessState p = piece.process();
        // An already quenched piece is refused, with a message chosen by whether fitting remains.
        if (p.stage.quenched()) {
            Feedback.fail(player, p.needsFitting() ? "already_quenched" : "workpiece_to_trough");
            return;
        }
        // A piece still in QUENCHING skips both the completion and the heat check, so a piece
        // lifted early can be lowered again however far it has cooled.
        if (p.stage != WorkStage.QUENCHING && !p.allComplete()) {
            Feedback.fail(player, "hammer_first");
            return;
        }
        // The mean zone heat must reach workableMin: zones 5000, 4000 and 4200 average 4400, below
        // the default 4500, so this is refused.
        if (p.stage != WorkStage.QUENCHING && !p.thermal.workable(ThermalRules.mean(p.heat))) {
            Feedback.fail(player, "reheat_before_quench");
            return;
        }
        if (trough.occupied()) {
            Feedback.fail(player, "trough_busy");
            return;
        }
        // Without a lease the method returns with no message of its own.
        if (WorkLeases.acquire(player, trough.m_58899_(), WorkLeases.Station.TROUGH, false) == null) return;
        if (!trough.lower(piece, player.m_20148_())) {
            Feedback.fail(player, "trough_empty");
            return;
        }
        // The tongs are cleared only after the trough accepted the piece, so a refused lower
        // leaves it in the tongs.
        WorkpieceCodec.clearHeld(tongs);
        ServerLevel level = player.m_284548_();
        WorkEvents.send(level, trough.m_58899_(), WorkEvents.LOWER, player, hand, 0,
                StationLayout.TROUGH_CENTER, 1f, 0, piece.id());
        Feedback.info(player, "lowering");
    }

    /**
     * Lifts the piece out of the trough with empty tongs. After a completed
     * quench the piece is cooled and scored: it goes back into the tongs if it
     * still needs fitting, otherwise it is finished, handed to the player and
     * optionally opened for signing. The {@code hiss} advancement is awarded
     * on a completed quench only. Otherwise the piece returns to the tongs
     * unchanged. {@code preferred} is the interacting hand (see
     * {@link ForgeActions#findTongs}).
     */
    public static void lift(ServerPlayer player, SmithsTroughBlockEntity trough,
                            @Nullable InteractionHand preferred) {
        // findTongs with false searches for empty tongs to receive the piece.
        InteractionHand hand = preferred != null && ForgeActions.isEmptyTongs(player.m_21120_(preferred))
                ? preferred : ForgeActions.findTongs(player, false);
        if (hand == null) {
            Feedback.fail(player, "empty_tongs_needed");
            return;
        }
        // An occupied trough with no readable piece reports unreadable data rather than an empty
        // trough.
        if (trough.quenchPiece() == null) {
            Feedback.fail(player, trough.occupied() ? "workpiece_unreadable" : "nothing_to_quench");
            return;
        }
        if (WorkLeases.acquire(player, trough.m_58899_(), WorkLeases.Station.TROUGH, false) == null) return;

        // Duration and immersion are read before trough.lift takes the piece out.
        int duration = trough.quenchDuration();
        boolean wasImmersed = trough.immersed();
        WorkpieceData piece = trough.lift();
        // A null piece ends the lift with no feedback.
        if (piece == null) return;
        ItemStack tongs = player.m_21120_(hand);
        ServerLevel level = player.m_284548_();
        ProcessState p = piece.process();
        // Only an immersed piece whose quench is done gets scored; every other lift hands it back
        // unchanged.
        if (wasImmersed && QuenchRules.done(p, duration)) {
            // Quench completed: score the piece and mark it cooled.
            ProcessState next = p.copy();
            // Scoring works on a copy, so the piece's own process state is not changed before
            // withScores.
            next.quenchControl = QuenchRules.control(next, duration);
            int forge = WorkQuality.forgeScore(next, piece.forgeScore(),
                    ServerConfig.get(ServerConfig.WORK_HEAT_WEIGHT));
            // A negative anvil score means none was recorded yet, so it is computed now; otherwise
            // it is kept.
            int anvil = piece.anvilScore() >= 0 ? piece.anvilScore()
                    : WorkQuality.anvilScore(next, piece.anvilScore());
            // A fault already on the piece stays, and a burnt process also makes it faulty.
            boolean faulty = piece.faulty() || next.burnt;
            next.stage = WorkStage.COOLED;
            // The revision is bumped because the process state changed.
            next.revision++;
            WorkpieceData cooled = piece.withScores(forge, anvil, faulty, next);
            ModAdvancements.award(player, "hiss");
            level.m_5594_(null, trough.m_58899_(), SoundEvents.f_11917_, SoundSource.BLOCKS,
                    0.4f, 1.4f);
            if (next.needsFitting()) {
                // Still needs fitting: the cooled piece goes back into the tongs.
                WorkpieceCodec.setHeld(tongs, cooled);
                WorkEvents.send(level, trough.m_58899_(), WorkEvents.LIFT, player, hand, 0,
                        StationLayout.TROUGH_CENTER, 1f, 0, piece.id());
                Feedback.info(player, "quenched_fit_next", cooled.target().m_41786_());
                return;
            }
            ItemStack result = SmithingCompletionService.complete(player, cooled,
                    trough.m_58899_(), ItemSmithedEvent.Station.TROUGH);
            // A copy is kept because the inventory insert may take the stack; the copy drives the
            // quality lookup and the signing slot search.
            ItemStack finished = result.m_41777_();
            // Whatever did not fit is dropped at the centre of the block above the trough.
            if (!player.m_150109_().m_36054_(result) && !result.m_41619_()) {
                Containers.m_18992_(player.m_9236_(), trough.m_58899_().m_123341_() + 0.5,
                        trough.m_58899_().m_123342_() + 1.0, trough.m_58899_().m_123343_() + 0.5, result);
            }
            // The tongs lose one durability, and the callback receives the hand if they break.
            tongs.m_41622_(1, player, pl -> pl.m_21190_(hand));
            QualityData quality = QualityData.get(finished).orElse(null);
            // The quality ordinal is the event argument, 0 when the result carries no quality.
            WorkEvents.send(level, trough.m_58899_(), WorkEvents.COMPLETE, player, hand, 0,
                    StationLayout.TROUGH_CENTER, 1f, quality != null ? quality.quality().ordinal() : 0, piece.id());
            Feedback.info(player, "quenched", quality != null ? quality.quality().displayName() : Component.m_237119_());
            if (ServerConfig.get(ServerConfig.OPEN_SIGNING_AFTER_QUENCH)) {
                // The slot lookup searches for the finished item; when it is not found, as after a
                // drop, signing is not opened.
                int slot = player.m_150109_().m_36030_(finished);
                if (slot >= 0) SigningService.open(player, slot, null);
            } else if (SigningService.canSign(finished, player)) {
                Feedback.info(player, "engrave_later");
            }
        } else {
            // The piece is returned as it was, and the event value is 0 instead of 1.
            WorkpieceCodec.setHeld(tongs, piece);
            WorkEvents.send(level, trough.m_58899_(), WorkEvents.LIFT, player, hand, 0,
                    StationLayout.TROUGH_CENTER, 0f, 0, piece.id());
            // Lifting after immersion and cancelling while still lowering get different messages.
            Feedback.info(player, wasImmersed ? "lifted_early" : "lowering_cancelled");
        }
    }

    /**
     * A private constructor, as every member is static.
     */
    private TroughActions() {
    }
}
