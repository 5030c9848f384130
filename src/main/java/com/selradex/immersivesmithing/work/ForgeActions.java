/*
 * Server-side handlers for what a player does at a smith's forge. Tongs use is routed by what the
 * tongs hold and which station part was hit, and leads to placing on or taking from the reheating
 * rest, turning or drawing the billet, committing a pinned plan, pumping the bellows, opening the
 * recipe book, or recycling at the basin. Each handler checks forge state and the player's hands
 * and reports any failure through Feedback before returning early. On success it changes the
 * forge, plays a sound and broadcasts a WorkEvents event. Cancel and recycle need two matching
 * calls within CONFIRM_TICKS, tracked per player in static maps that onLogout clears.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.advancement.ModAdvancements;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.item.SmithingToolItem;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.material.MaterialUnits;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.recipe.AuxInventory;
import com.selradex.immersivesmithing.recipe.ForgeRecipeSelection;
import com.selradex.immersivesmithing.recipe.ResultAssembler;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/** Server authority for forge manipulation. */
public final class ForgeActions {
    /**
     * Static-only holder; never instantiated.
     */
    private ForgeActions() {}

    /**
     * Confirmation window in game ticks; at the standard 20 ticks per second this is three
     * seconds.
     */
    private static final long CONFIRM_TICKS = 60L;
    /**
     * The second request must match the forge position, the job or workpiece id, and fall within
     * the window measured from gameTime.
     */
    private record Pending(BlockPos pos, UUID piece, long gameTime) {}
    /**
     * Keyed by player UUID, so each player has at most one pending recycle and one pending cancel;
     * a request at another forge or for another piece replaces the earlier one.
     */
    private static final Map<UUID, Pending> PENDING_RECYCLE = new HashMap<>();
    private static final Map<UUID, Pending> PENDING_CANCEL = new HashMap<>();

    /** Tongs dispatch: the same item does different work depending on the station part. */
    public static void useTongs(ServerPlayer p, SmithsForgeBlockEntity forge, InteractionHand hand,
                                StationLayout.ForgePart part, boolean sneaking) {
        // Whatever is in the used hand is inspected first; the station part only matters once the
        // tongs are known to be empty.
        ItemStack tongs = p.m_21120_(hand);
        // Loaded tongs ignore the part except for one case: sneaking at the basin recycles, and
        // every other use tries to put the piece on the rest.
        if (WorkpieceCodec.isHolding(tongs)) {
            Optional<WorkpieceData> held = WorkpieceCodec.getHeld(tongs);
            // Unreadable workpiece data is rejected here, before either path can act on it.
            if (held.isEmpty()) { Feedback.fail(p, "workpiece_unreadable"); return; }
            if (sneaking && part == StationLayout.ForgePart.BASIN) recycle(p, forge, hand);
            else restPlace(p, forge, hand);
            return;
        }
        // Empty tongs: the part decides between taking, turning, drawing, committing and the book.
        switch (part) {
            case REHEAT -> {
                // The rest is served before the tray job, so a piece waiting on the rest must be
                // taken off before the billet can be worked from this part.
                if (forge.restOccupied()) restTake(p, forge, hand);
                else if (forge.job() != null) workBillet(p, forge, hand, sneaking);
                else Feedback.info(p, "rest_empty");
            }
            // A seq of -1 marks a server-initiated stroke with no client sequence number.
            case BELLOWS -> pump(p, forge, -1);
            case BOOK -> openBook(p, forge, hand);
            // A job counts even when unreadable so workBillet can report it; only with no job does
            // a pinned plan get committed, and with neither the book opens.
            case TRAY -> {
                if (forge.job() != null || forge.hasUnreadableJob()) workBillet(p, forge, hand, sneaking);
                else if (forge.plan() != null) commit(p, forge, hand);
                else openBook(p, forge, hand);
            }
            // Any other part works an existing job or falls back to the book, never committing a
            // plan.
            default -> {
                if (forge.job() != null || forge.hasUnreadableJob()) workBillet(p, forge, hand, sneaking);
                else openBook(p, forge, hand);
            }
        }
    }

    /** Draws the billet when it is ready and the player is not sneaking; otherwise turns it. */
    private static void workBillet(ServerPlayer p, SmithsForgeBlockEntity forge, InteractionHand hand, boolean sneaking) {
        // A null job here means only the unreadable case reached this method from the dispatch
        // above.
        ForgeJob job = forge.job();
        if (job == null) { Feedback.fail(p, "job_unreadable"); return; }
        // Sneaking always turns; a -1 position advances to the next tray slot. Without sneaking
        // the billet is drawn if ready, else turned.
        if (sneaking || !job.drawable()) turn(p, forge, -1, -1); else draw(p, forge, hand, -1);
    }

    // ------------------------------------------------------------------ queries
    /** May this player work this job? The owner always may; others once it has been idle long enough. */
    public static boolean mayWork(ServerPlayer p, ForgeJob job) {
        // Strict comparison against seconds times 20 ticks: with a 30 second setting another
        // player may work once more than 600 ticks have passed since lastTouch.
        return job.owner.equals(p.m_20148_())
                || p.m_9236_().m_46467_() - job.lastTouch > 20L * ServerConfig.get(ServerConfig.WORK_JOB_PRIORITY_SECONDS);
    }

    /**
     * Reports the refusal naming the owner; the owner is looked up among online players, so an
     * offline owner or missing server shows "?".
     */
    private static boolean checkOwner(ServerPlayer p, ForgeJob job) {
        if (mayWork(p, job)) return true;
        ServerPlayer owner = p.m_20194_() == null ? null : p.m_20194_().m_6846_().m_11259_(job.owner);
        Feedback.fail(p, "job_owned", owner != null ? owner.m_5446_() : Component.m_237113_("?"));
        return false;
    }

    // ------------------------------------------------------------------ Book
    public static void openBook(ServerPlayer p, SmithsForgeBlockEntity forge, InteractionHand requested) {
        // A locked station admits only its session owner.
        if (forge.isLocked() && !p.m_20148_().equals(forge.sessionOwner())) {
            Feedback.fail(p, "station_in_use");
            return;
        }
        // Unmelted deposits block the book; the message tells in-progress melting apart from
        // deposits with no melt progress at all.
        if (!forge.deposits().isEmpty()) {
            Feedback.fail(p, forge.meltProgress() > 0 ? "still_melting" : "needs_heat");
            return;
        }
        // The book needs some molten metal.
        if (forge.moltenUnits() <= 0) { Feedback.fail(p, "forge_empty"); return; }
        ItemStack tool = p.m_21120_(requested);
        // The tier comes from the tool in the requested hand; anything that is not a smithing tool
        // counts as STONE.
        SmithingTier tier = tool.m_41720_() instanceof SmithingToolItem st ? st.tier() : SmithingTier.STONE;
        SessionManager.openForge(p, forge, requested, tier);
    }

    /** Pins the recipe as the forge's plan; nothing is taken from the player yet. */
    public static void pinPlan(ServerPlayer p, SmithsForgeBlockEntity forge, SmithingRecipe recipe) {
        // Replaces any earlier plan; commit reads it back by id and looks it up again, so nothing
        // is reserved here.
        forge.setPlan(recipe.m_6423_());
        p.m_9236_().m_5594_(null, forge.m_58899_(), SoundEvents.f_11713_, SoundSource.BLOCKS, 0.8F, 1.0F);
        Feedback.info(p, "plan_pinned", recipe.result().m_41786_());
    }

    // ------------------------------------------------------------------ Plan
    public static void commit(ServerPlayer p, SmithsForgeBlockEntity forge, InteractionHand hand) {
        // Only one job per forge; an unreadable job still occupies it.
        if (forge.job() != null || forge.hasUnreadableJob()) { Feedback.fail(p, "job_in_progress"); return; }
        ResourceLocation planId = forge.plan();
        SmithingRecipe recipe = planId == null ? null : SmithingData.current().recipe(planId);
        // A plan whose recipe no longer resolves is cleared, so the next tray use opens the book
        // instead of failing again.
        if (recipe == null) {
            if (planId != null) forge.setPlan(null);
            Feedback.fail(p, planId == null ? "no_plan" : "recipe_unavailable");
            return;
        }
        if (!forge.deposits().isEmpty()) { Feedback.fail(p, forge.meltProgress() > 0 ? "still_melting" : "needs_heat"); return; }
        // The forge must be ready and hold the recipe's material family.
        if (!forge.isReady() || !recipe.family().equals(forge.family())) {
            Feedback.fail(p, "plan_wrong_metal", recipe.familyName(), recipe.result().m_41786_()); return;
        }
        Optional<Component> denial = ImmersiveSmithingAPI.recipeDenial(p, recipe);
        if (denial.isPresent()) { Feedback.fail(p, denial.get()); return; }
        // Example: if the forge has 100 available units and the recipe needs 144, the message
        // describes the 44 missing.
        int units = ImmersiveSmithingAPI.metalUnits(p, recipe);
        if (forge.availableUnits() < units) {
            Feedback.fail(p, Component.m_237110_("screen.immersive_smithing.forge.needs_more", MaterialUnits.describe(units - forge.availableUnits())));
            return;
        }
        // The slot reserved for the hand in use is excluded from both the check and the take
        // below.
        int plannedHandSlot = ForgeRecipeSelection.protectedSlot(p, hand);
        var missing = AuxInventory.firstMissing(p, recipe.auxiliary(), plannedHandSlot);
        if (missing.isPresent()) {
            Feedback.fail(p, Component.m_237110_("screen.immersive_smithing.forge.needs_component",
                    missing.get().count(), missing.get().displayStack().m_41786_()));
            return;
        }
        // Escrow the real auxiliary inputs before the job starts.
        var escrow = AuxInventory.take(p, recipe.auxiliary(), plannedHandSlot);
        if (escrow == null) { Feedback.fail(p, "missing_auxiliary_now"); return; }
        ItemStack target = ResultAssembler.assemble(recipe, escrow).orElse(ItemStack.f_41583_);
        // If no result can be assembled, every escrowed stack goes back to the player and no job
        // is created.
        if (target.m_41619_()) {
            for (ItemStack returned : escrow) ItemHandlerHelper.giveItemToPlayer(p, returned);
            Feedback.fail(p, "result_unavailable");
            return;
        }

        // Resolved once so sockets and thermal rules are derived from the same profile.
        ProcessProfile profile = ProcessResolver.resolve(recipe);
        ForgeJob job = new ForgeJob();
        job.id = UUID.randomUUID();
        job.owner = p.m_20148_();
        job.lastTouch = p.m_9236_().m_46467_();
        job.recipeId = recipe.m_6423_();
        job.family = recipe.family();
        job.anvilPattern = recipe.anvilPattern();
        job.units = units;
        // Recoverable metal depends on the recipe, the escrowed inputs and the units.
        job.recoverable = ResultAssembler.recovery(recipe, escrow, units);
        job.target = target;
        // An unmodifiable copy, so the job's escrow cannot change through the local list.
        job.escrow = List.copyOf(escrow);
        job.sockets = ProcessResolver.sockets(recipe, escrow, profile);
        job.profile = profile;
        job.thermal = configured(ProcessResolver.thermal(recipe.family(), profile));
        job.workScale = ProcessResolver.workScale(recipe.metalUnits());
        // Called only after every field is set.
        forge.beginJob(job);

        ServerLevel level = p.m_284548_();
        level.m_5594_(null, forge.m_58899_(), ModSounds.FORGE_CAST.get(), SoundSource.BLOCKS, 0.9F, 0.9F);
        // Animated from the tongs hand at the tray centre.
        WorkEvents.send(level, forge.m_58899_(), WorkEvents.COMMIT, p, WorkEvents.tongsHand(p),
                0, StationLayout.TRAY_CENTER, 1f, 0, job.id);
        Feedback.info(p, "job_committed", target.m_41786_(), MaterialUnits.describe(units));
    }
    /** Applies the server config multipliers to the material's rates, clamping each rate. */
    static ThermalProfile configured(ThermalProfile base) {
        // Example: base cooling 250 with multiplier 2.0 gives 500; base heating 50 with multiplier
        // 0.5 gives 25, which is raised to 100. The band limits are copied unchanged.
        int cooling = clampRate(base.cooling() * ServerConfig.get(ServerConfig.WORK_COOLING_MULTIPLIER));
        int heating = clampRate(base.heating() * ServerConfig.get(ServerConfig.WORK_HEATING_MULTIPLIER));
        return new ThermalProfile(base.workableMin(), base.workableMax(), base.optimalMin(),
                base.optimalMax(), cooling, heating);
    }

    /**
     * Rounds to the nearest integer, then clamps to 100 through 10000; 12345.6 becomes 10000.
     */
    private static int clampRate(double value) {
        return (int) Math.max(100L,
                Math.min(10000L, Math.round(value)));
    }

    // ------------------------------------------------------------------ Bellows
    /** One bellows stroke; works whether or not a job exists. */
    public static void pump(ServerPlayer p, SmithsForgeBlockEntity forge, int seq) {
        // A refused stroke does nothing; the job is touched only after a stroke succeeds.
        if (!forge.pump()) return;
        forge.touchJob(p.m_9236_().m_46467_());
        ServerLevel level = p.m_284548_();
        // The animating hand is the one facing the bellows handle, located in the world from the
        // block's facing, and the value sent is current air as a fraction of AIR_MAX.
        WorkEvents.send(level, forge.m_58899_(), WorkEvents.PUMP, p,
                WorkEvents.handToward(p, StationLayout.toWorld(forge.m_58899_(),
                        forge.m_58900_().m_61143_(SmithsForgeBlock.FACING), StationLayout.BELLOWS_HANDLE)),
                seq, StationLayout.BELLOWS_HANDLE, forge.air() / (float) ThermalRules.AIR_MAX, 0);
        // Warns only when a job exists and the fire is still out after the stroke.
        if (!forge.fireOn() && forge.job() != null) Feedback.info(p, "fire_out");
    }

    // ------------------------------------------------------------------ Tray
    public static void turn(ServerPlayer p, SmithsForgeBlockEntity forge, int position, int seq) {
        ForgeJob job = forge.job();
        if (job == null) { Feedback.fail(p, "no_billet"); return; }
        if (!checkOwner(p, job)) return;
        // Turning needs empty tongs in either hand.
        InteractionHand tongs = findTongs(p, false);
        if (tongs == null) { Feedback.fail(p, "tongs_needed"); return; }
        // A negative position advances and wraps: with 4 positions, slot 3 goes to 0. A given
        // position is clamped, so 7 becomes 3.
        int next = position < 0 ? Math.floorMod(job.position + 1, ThermalRules.TRAY_POSITIONS)
                : Math.max(0, Math.min(ThermalRules.TRAY_POSITIONS - 1, position));
        forge.turnBillet(next);
        // Touching the job keeps non-owners locked out for another priority period.
        forge.touchJob(p.m_9236_().m_46467_());
        WorkEvents.send(p.m_284548_(), forge.m_58899_(), WorkEvents.TURN, p, tongs,
                seq, StationLayout.trayZone(next, 1), 1f, next, job.id);
    }

    // ------------------------------------------------------------------ Tongs: draw
    /** Lifts a ready billet off the tray with empty tongs. */
    public static void draw(ServerPlayer p, SmithsForgeBlockEntity forge, @Nullable InteractionHand hint, int seq) {
        ForgeJob job = forge.job();
        if (job == null) { Feedback.fail(p, forge.hasUnreadableJob() ? "job_unreadable" : "no_billet"); return; }
        if (!checkOwner(p, job)) return;
        // The hinted hand is used only if it holds empty tongs; otherwise both hands are searched.
        InteractionHand tongs = hint != null && isEmptyTongs(p.m_21120_(hint)) ? hint : findTongs(p, false);
        if (tongs == null) { Feedback.fail(p, "empty_tongs_needed"); return; }
        if (!job.drawable()) {
            // The reported band comes from the coolest heat reading of the billet.
            ThermalProfile.HeatBand band = job.thermal.band(ThermalRules.coolest(job.heat));
            Feedback.fail(p, "billet_not_ready", Component.m_237115_("heat.immersive_smithing." + band.key()));
            return;
        }
        // Can still fail after the ready check; a null piece is reported as insufficient metal.
        WorkpieceData piece = forge.drawJob();
        if (piece == null) { Feedback.fail(p, "not_enough_metal_now"); return; }
        ItemStack held = p.m_21120_(tongs);
        WorkpieceCodec.setHeld(held, piece);
        // Tongs wear is skipped for creative players and never breaks them.
        if (!p.m_150110_().f_35937_) SmithingToolItem.wearWithoutBreaking(held);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, forge.m_58899_(), ModSounds.TONGS_GRAB.get(), SoundSource.BLOCKS, 1.0F, 0.8F);
        // Preparation is scaled by 1000 for the event, so 850 is sent as 0.85.
        WorkEvents.send(level, forge.m_58899_(), WorkEvents.DRAW, p, tongs,
                seq, StationLayout.TRAY_CENTER, piece.process().heatPrep / 1000f, 0, piece.id());
        ModAdvancements.award(p, "into_shape");
        Feedback.info(p, "billet_drawn", piece.target().m_41786_(),
                Component.m_237115_("heat.immersive_smithing.prep." + prepBand(piece.process().heatPrep)));
    }

    /**
     * Lower bounds are inclusive: 900 is excellent, 700 good, 699 fair, 449 poor.
     */
    static String prepBand(int prep) {
        if (prep >= 900) return "excellent";
        if (prep >= 700) return "good";
        if (prep >= 450) return "fair";
        return "poor";
    }

    // ------------------------------------------------------------------ Tongs: cancel
    public static void cancel(ServerPlayer p, SmithsForgeBlockEntity forge) {
        ForgeJob job = forge.job();
        if (job == null) { Feedback.fail(p, "no_billet"); return; }
        if (!checkOwner(p, job)) return;
        long now = p.m_9236_().m_46467_();
        Pending pending = PENDING_CANCEL.get(p.m_20148_());
        // Prompts and records the request unless a matching one exists. Example: first call at
        // tick 1000, a second at 1060 confirms, one at 1061 prompts again.
        if (pending == null || !pending.pos.equals(forge.m_58899_()) || !pending.piece.equals(job.id) || now - pending.gameTime > CONFIRM_TICKS) {
            PENDING_CANCEL.put(p.m_20148_(), new Pending(forge.m_58899_().m_7949_(), job.id, now));
            Feedback.info(p, "cancel_confirm", job.target.m_41786_());
            return;
        }
        // The pending entry is removed before acting so a third call starts a fresh confirmation.
        PENDING_CANCEL.remove(p.m_20148_());
        // Refunds go into the owner's inventory; when a non-owner cancels an idle job, they are
        // dropped above the forge instead of given to the canceller.
        boolean owned = job.owner.equals(p.m_20148_());
        for (ItemStack refund : forge.cancelJob()) {
            if (owned) ItemHandlerHelper.giveItemToPlayer(p, refund);
            else Containers.m_18992_(p.m_9236_(), forge.m_58899_().m_123341_() + 0.5,
                    forge.m_58899_().m_123342_() + 1.0, forge.m_58899_().m_123343_() + 0.5, refund);
        }
        // Animated with the player's free hand.
        WorkEvents.send(p.m_284548_(), forge.m_58899_(), WorkEvents.CANCEL, p, WorkEvents.freeHand(p),
                0, StationLayout.TRAY_CENTER, 1f, 0, job.id);
        Feedback.info(p, "job_cancelled");
    }

    // ------------------------------------------------------------------ Rest
    public static void restPlace(ServerPlayer p, SmithsForgeBlockEntity forge, @Nullable InteractionHand hint) {
        // Needs loaded tongs: the hinted hand if it holds a piece, otherwise the first loaded
        // tongs found.
        InteractionHand tongs = hint != null && WorkpieceCodec.isHolding(p.m_21120_(hint))
                ? hint : findTongs(p, true);
        if (tongs == null) { Feedback.fail(p, "nothing_to_reheat"); return; }
        ItemStack held = p.m_21120_(tongs);
        WorkpieceData piece = WorkpieceCodec.getHeld(held).orElse(null);
        if (piece == null) { Feedback.fail(p, "workpiece_unreadable"); return; }
        WorkStage stage = piece.stage();
        // A piece in mid-quench or already quenched cannot be reheated.
        if (stage == WorkStage.QUENCHING) { Feedback.fail(p, "finish_quench_first"); return; }
        if (stage.quenched()) { Feedback.fail(p, "already_quenched"); return; }
        // The rest holds one piece.
        if (forge.restOccupied()) { Feedback.fail(p, "rest_occupied"); return; }
        // The forge takes the piece before the tongs are cleared.
        forge.placeOnRest(piece);
        WorkpieceCodec.clearHeld(held);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, forge.m_58899_(), ModSounds.TONGS_GRAB.get(), SoundSource.BLOCKS, 0.9F, 1.1F);
        WorkEvents.send(level, forge.m_58899_(), WorkEvents.PLACE, p, tongs,
                0, StationLayout.REST_CENTER, 1f, 0, piece.id());
        // The message depends on whether the forge can heat this piece's family.
        Feedback.info(p, forge.canHeat(piece.family()) ? "reheating" : "reheat_fire_out");
    }

    public static void restTake(ServerPlayer p, SmithsForgeBlockEntity forge, @Nullable InteractionHand hint) {
        InteractionHand tongs = hint != null && isEmptyTongs(p.m_21120_(hint)) ? hint : findTongs(p, false);
        if (tongs == null) { Feedback.fail(p, "empty_tongs_needed"); return; }
        // A null rest that is still occupied means the stored piece is unreadable.
        if (forge.rest() == null) {
            Feedback.fail(p, forge.restOccupied() ? "workpiece_unreadable" : "rest_empty"); return;
        }
        WorkpieceData piece = forge.takeFromRest();
        // A failed take returns silently; the tongs are left untouched.
        if (piece == null) return;
        WorkpieceCodec.setHeld(p.m_21120_(tongs), piece);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, forge.m_58899_(), ModSounds.TONGS_GRAB.get(), SoundSource.BLOCKS, 0.9F, 0.9F);
        WorkEvents.send(level, forge.m_58899_(), WorkEvents.TAKE, p, tongs,
                0, StationLayout.REST_CENTER, 1f, 0, piece.id());
        // As in draw, the band comes from the coolest heat reading.
        ThermalProfile.HeatBand band = piece.process().thermal.band(ThermalRules.coolest(piece.process().heat));
        Feedback.info(p, "taken_from_rest", Component.m_237115_("heat.immersive_smithing." + band.key()));
    }

    // ------------------------------------------------------------------ Basin: recycle
    public static void recycle(ServerPlayer p, SmithsForgeBlockEntity forge, InteractionHand hand) {
        // Uses the hand from the dispatch, which holds loaded tongs or another holder of the
        // piece.
        ItemStack held = p.m_21120_(hand);
        WorkpieceData piece = WorkpieceCodec.getHeld(held).orElse(null);
        if (piece == null) { Feedback.fail(p, "workpiece_unreadable"); return; }
        long now = p.m_9236_().m_46467_();
        Pending pending = PENDING_RECYCLE.get(p.m_20148_());
        // Same two-step confirmation as cancel, keyed on this piece's id; the prompt shows what
        // could be recovered now.
        if (pending == null || !pending.pos.equals(forge.m_58899_()) || !pending.piece.equals(piece.id()) || now - pending.gameTime > CONFIRM_TICKS) {
            PENDING_RECYCLE.put(p.m_20148_(), new Pending(forge.m_58899_().m_7949_(), piece.id(), now));
            Feedback.info(p, "recycle_confirm", piece.target().m_41786_(), MaterialUnits.describe(piece.recoverableNow()));
            return;
        }
        PENDING_RECYCLE.remove(p.m_20148_());
        // Melting is refused unless the forge accepts the piece; a wrong family names the forge's
        // family, or "?" if it has none.
        SmithsForgeBlockEntity.Result result = forge.acceptWorkpiece(piece);
        if (result != SmithsForgeBlockEntity.Result.OK) {
            if (result == SmithsForgeBlockEntity.Result.WRONG_FAMILY) {
                Feedback.fail(p, "result.wrong_family", forge.familyData().map(MaterialFamily::displayName).orElse(Component.m_237113_("?")));
            } else Feedback.fail(p, "result." + result.key());
            return;
        }
        // Consume the billet regardless of creative mode.
        if (held.m_150930_(ModItems.HOT_WORKPIECE.get())) held.m_41774_(1);
        else WorkpieceCodec.clearHeld(held);
        // Stacks that never became part of the piece are given back.
        for (ItemStack extra : piece.process().unattachedStacks()) ItemHandlerHelper.giveItemToPlayer(p, extra);
        ServerLevel level = p.m_284548_();
        level.m_5594_(null, forge.m_58899_(), SoundEvents.f_12032_, SoundSource.BLOCKS, 1.0F, 1.0F);
        WorkEvents.send(level, forge.m_58899_(), WorkEvents.RECYCLE, p, hand,
                0, StationLayout.TRAY_CENTER, 1f, 0, piece.id());
        Feedback.info(p, "workpiece_melted", MaterialUnits.describe(piece.recoverableNow()));
    }

    // ------------------------------------------------------------------ shared
    static boolean isEmptyTongs(ItemStack s) {
        // True only for tongs holding no workpiece.
        return s.m_41720_() instanceof SmithingTongsItem && !WorkpieceCodec.isHolding(s);
    }

    @Nullable
    static InteractionHand findTongs(ServerPlayer p, boolean requireLoaded) {
        // Hands are checked in enum order, main hand first, and the first match wins.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = p.m_21120_(hand);
            if (s.m_41720_() instanceof SmithingTongsItem && WorkpieceCodec.isHolding(s) == requireLoaded) return hand;
        }
        return null;
    }

    /** Pending confirmations do not survive a relog. */
    public static void onLogout(UUID player) {
        // Pending confirmations are cleared on logout.
        PENDING_RECYCLE.remove(player);
        PENDING_CANCEL.remove(player);
    }
}
