/*
 * Server-side handling of a player's work on a smith's anvil. use picks the action from sneaking,
 * the held item and what the anvil holds, then hands off to signing, place, take, flip, fit,
 * collect or describe. A change to a piece is made on a copy of its ProcessState and written back
 * with replaceWorkpiece. Each change is then announced through WorkEvents.send and a Feedback
 * notice. Actions that alter the piece first need a WorkLeases lease for the anvil. strike and
 * flip share that lease's lastBlow tick as a cooldown measured against the anvil's clock.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.advancement.ModAdvancements;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.api.SmithingStation;
import com.selradex.immersivesmithing.api.event.ItemSmithedEvent;
import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.item.SmithingHammerItem;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.quality.SigningService;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.util.InventoryRoom;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/** Server transitions for placing, striking, flipping, fitting, and collecting workpieces. */
public final class AnvilActions
{
    /**
     * Minimum number of anvil clock ticks between the last blow or flip and a new flip.
     */
    private static final int FLIP_TICKS = 6;
    /**
     * Slack allowed around the face bounds and around each operation's rectangle when checking
     * strike coordinates.
     */
    private static final float TOLERANCE = 0.05F;

    public static void use(ServerPlayer player, SmithsAnvilBlockEntity anvil, InteractionHand hand, ItemStack held)
    {
        // Sneaking with a signable item comes before every other branch and opens signing for the
        // inventory slot f_35977_.
        if (player.m_36341_() && SigningService.canSign(held, player))
        {
            SigningService.open(player, player.m_150109_().f_35977_, anvil.m_58899_());
            return;
        }
        // With tongs, a held piece is placed. Otherwise waiting output is collected before any
        // piece is taken, so empty tongs only lift a piece when there is no output.
        if (held.m_41720_() instanceof SmithingTongsItem)
        {
            if (WorkpieceCodec.isHolding(held)) place(player, anvil, hand);
            else if (anvil.hasOutput()) collect(player, anvil);
            else take(player, anvil, hand);
            return;
        }
        if (held.m_150930_(ModItems.HOT_WORKPIECE.get()))
        {
            place(player, anvil, hand);
            return;
        }
        WorkpieceData piece = anvil.workpiece();
        // A hammer only flips when the piece is in a shapeable stage. When acquire returns null
        // the lease was refused, and the method returns without describing.
        if (held.m_41720_() instanceof SmithingHammerItem && piece != null && piece.stage().shapeable())
        {
            WorkLeases.Lease lease = WorkLeases.acquire(player, anvil.m_58899_(), WorkLeases.Station.ANVIL, false);
            if (lease != null) flip(player, anvil, lease, 0);
            return;
        }
        if (held.m_41619_())
        {
            if (anvil.hasOutput())
            {
                collect(player, anvil);
                return;
            }
            // With an empty hand, output is collected first. A quenched piece that still needs
            // fitting gets socket -1, so fit chooses the first free socket. Any other empty-hand
            // case falls through to describe.
            if (piece != null && piece.process().needsFitting() && piece.stage().quenched())
            {
                WorkLeases.Lease lease = WorkLeases.acquire(player, anvil.m_58899_(), WorkLeases.Station.ANVIL, false);
                if (lease != null) fit(player, anvil, -1, 0);
                return;
            }
        }
        describe(player, anvil);
    }

    /**
     * Reports the anvil's state in priority order: waiting output, then an unreadable piece, then
     * emptiness, then a message chosen by the piece's stage.
     */
    public static void describe(ServerPlayer player, SmithsAnvilBlockEntity anvil)
    {
        if (anvil.hasOutput())
        {
            Feedback.info(player, "anvil_output", anvil.output().m_41786_());
            return;
        }
        if (anvil.hasUnreadablePiece())
        {
            Feedback.fail(player, "workpiece_unreadable");
            return;
        }
        WorkpieceData piece = anvil.workpiece();
        if (piece == null)
        {
            Feedback.info(player, "anvil_empty");
            return;
        }
        ProcessState p = piece.process();
        switch (p.stage)
        {
            case BILLET, SHAPING ->
            {
                // A negative next means no operation is left, and an empty component is sent in
                // place of its name.
                int next = ShapingRules.nextOperation(p);
                ThermalProfile.HeatBand band = p.thermal.band(ThermalRules.mean(anvil.currentHeat()));
                // Progress is divided by ten and rounded, so a progress of 735 is shown as 74.
                Feedback.info(player, "anvil_shaping", Math.round(p.progress() / 10.0F),
                    Component.m_237115_("heat.immersive_smithing." + band.key()),
                    next >= 0 ? operationName(p.profile.operations().get(next)) : Component.m_237119_());
            }
            case SHAPED -> Feedback.info(player, "workpiece_to_trough");
            case QUENCHING -> Feedback.info(player, "finish_quench_first");
            case COOLED, FITTING -> Feedback.info(player, p.needsFitting() ? "fit_components" : "workpiece_to_trough");
        }
    }

    /**
     * Puts the workpiece from the player's tongs or hot-workpiece item onto the anvil. The
     * preferred hand is used only if it holds a piece; otherwise findTongs searches both hands.
     * The occupancy, holder and lease checks all come before the piece is read, so a refused call
     * leaves the player's items untouched.
     */
    public static void place(ServerPlayer player, SmithsAnvilBlockEntity anvil, @Nullable InteractionHand preferred)
    {
        if (anvil.isOccupied()) { Feedback.fail(player, "anvil_occupied"); return; }
        InteractionHand hand = preferred;
        if (hand == null || !WorkpieceCodec.isHolding(player.m_21120_(hand)))
            hand = ForgeActions.findTongs(player, true);
        if (hand == null) { Feedback.fail(player, "nothing_to_place"); return; }
        if (WorkLeases.acquire(player, anvil.m_58899_(), WorkLeases.Station.ANVIL, false) == null) return;
        ItemStack holder = player.m_21120_(hand);
        Optional<WorkpieceData> piece = WorkpieceCodec.getHeld(holder);
        if (piece.isEmpty()) { Feedback.fail(player, "workpiece_unreadable"); return; }
        anvil.setWorkpiece(piece.get());
        // A HOT_WORKPIECE stack loses one item, while tongs keep the item and only have their held
        // piece cleared.
        if (holder.m_150930_(ModItems.HOT_WORKPIECE.get())) holder.m_41774_(1);
        else WorkpieceCodec.clearHeld(holder);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, anvil.m_58899_(), ModSounds.TONGS_GRAB.get(), SoundSource.BLOCKS, 0.9F, 1.1F);
        WorkEvents.send(level, anvil.m_58899_(), WorkEvents.PLACE, player, hand, 0, StationLayout.ANVIL_WORK_CENTER, 1.0F, 0, piece.get().id());
        WorkStage stage = piece.get().stage();
        // The hint reflects the coolest heat reading: a shapeable piece with work left is told to
        // reheat if that reading is not workable, and otherwise to use the hammer.
        if (stage.shapeable() && !piece.get().process().allComplete())
        {
            boolean cold = !piece.get().process().thermal.workable(ThermalRules.coolest(anvil.currentHeat()));
            Feedback.info(player, cold ? "too_cold_reheat" : "use_hammer");
        }
        else if (stage == WorkStage.SHAPED) Feedback.info(player, "workpiece_to_trough");
        else if (stage.quenched()) Feedback.info(player, piece.get().process().needsFitting() ? "fit_components" : "workpiece_to_trough");
        else Feedback.info(player, "finish_quench_first");
    }

    /**
     * Lifts the anvil's piece into empty tongs, preferring the given hand if it holds empty tongs.
     * An unreadable piece is reported separately from an empty anvil, and neither case takes a
     * lease.
     */
    public static void take(ServerPlayer player, SmithsAnvilBlockEntity anvil, @Nullable InteractionHand preferred)
    {
        InteractionHand hand = preferred != null && ForgeActions.isEmptyTongs(player.m_21120_(preferred))
            ? preferred : ForgeActions.findTongs(player, false);
        if (hand == null) { Feedback.fail(player, "empty_tongs_needed"); return; }
        if (anvil.workpiece() == null)
        {
            Feedback.fail(player, anvil.hasUnreadablePiece() ? "workpiece_unreadable" : "anvil_empty");
            return;
        }
        if (WorkLeases.acquire(player, anvil.m_58899_(), WorkLeases.Station.ANVIL, false) == null) return;
        WorkpieceData piece = anvil.takeWorkpiece();
        // takeWorkpiece can still return null after the checks, and the tongs are left unchanged
        // in that case.
        if (piece == null) return;
        WorkpieceCodec.setHeld(player.m_21120_(hand), piece);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, anvil.m_58899_(), ModSounds.TONGS_GRAB.get(), SoundSource.BLOCKS, 0.9F, 0.9F);
        WorkEvents.send(level, anvil.m_58899_(), WorkEvents.TAKE, player, hand, 0, StationLayout.ANVIL_WORK_CENTER, 1.0F, 0, piece.id());
    }

    /**
     * Ticks a player must wait between blows. The base comes from the server config for the hammer
     * tier; a heavy blow scales it by 3/2 in integer math, so 15 becomes 22. The assist ratio
     * divides the result but never drops below 1, so the API can only shorten the wait. For
     * example, base 15 with an assisted time of 2000 ms gives round(7.5) = 8. The result is
     * floored at 4 ticks.
     */
    public static int recoveryTicks(ServerPlayer player, SmithingTier tier, boolean heavy)
    {
        int base = switch (tier)
        {
            case STONE -> ServerConfig.get(ServerConfig.STONE_BLOW_RECOVERY_TICKS);
            case IRON -> ServerConfig.get(ServerConfig.IRON_BLOW_RECOVERY_TICKS);
            case DIAMOND -> ServerConfig.get(ServerConfig.DIAMOND_BLOW_RECOVERY_TICKS);
            case NETHERITE -> ServerConfig.get(ServerConfig.NETHERITE_BLOW_RECOVERY_TICKS);
        };
        if (heavy) base = base * 3 / 2;
        double assist = ImmersiveSmithingAPI.assistedTimeMs(player, SmithingStation.ANVIL, 1000) / 1000.0;
        return Math.max(4, (int) Math.round(base / Math.max(1.0D, assist)));
    }

    public static void strike(ServerPlayer player, SmithsAnvilBlockEntity anvil, WorkLeases.Lease lease,
        int target, float u, float v, boolean heavy, int sequence)
    {
        // u must lie within 0 to 1 and v within -0.5 to 0.5, each with TOLERANCE slack. Non-finite
        // or outside values are dropped without any feedback.
        if (!Float.isFinite(u) || !Float.isFinite(v) || u < -TOLERANCE || u > 1.0F + TOLERANCE
            || v < -TOLERANCE - 0.50F || v > 0.50F + TOLERANCE) return;
        InteractionHand hand = findHammer(player);
        if (hand == null) { Feedback.fail(player, "hammer_needed"); return; }
        WorkpieceData piece = anvil.workpiece();
        if (piece == null)
        {
            Feedback.fail(player, anvil.hasUnreadablePiece() ? "workpiece_unreadable" : "anvil_empty");
            return;
        }
        ProcessState current = piece.process();
        // Stages that can no longer be shaped get a notice for what comes next instead of a
        // strike.
        if (!current.stage.shapeable()) { Feedback.fail(player, current.stage.quenched() ? "fit_components" : "finish_quench_first"); return; }
        SmithingTier tier = ((SmithingHammerItem) player.m_21120_(hand).m_41720_()).tier();
        // A blow that arrives during recovery is ignored silently, and lastBlow is not moved.
        if (anvil.clock() - lease.lastBlow < recoveryTicks(player, tier, heavy)) return;
        List<ProcessProfile.Operation> ops = current.profile.operations();
        // A target past the list is ignored. A negative target means no operation was named, and
        // the hit position decides.
        if (target >= ops.size()) return;
        int op = target;
        if (op >= 0)
        {
            ProcessProfile.Operation o = ops.get(op);
            boolean inside = u >= o.u0() - TOLERANCE && u <= o.u1() + TOLERANCE && v >= o.v0() - TOLERANCE && v <= o.v1() + TOLERANCE;
            // If the hit falls outside the named operation's rectangle, the operation is found
            // again from the hit position, so a stale target cannot work the wrong region.
            if (!inside) op = ShapingRules.operationAt(current, u, v);
        }
        else op = ShapingRules.operationAt(current, u, v);
        // The recovery timer restarts before the outcome is known, so refused blows also cost
        // recovery time.
        lease.lastBlow = anvil.clock();
        ServerLevel level = player.m_284548_();
        if (op < 0)
        {
            // No operation at the hit point: the client gets a REFUSED event with the NO_OPERATION
            // outcome and no operation index, and then a hint.
            WorkEvents.send(level, anvil.m_58899_(), WorkEvents.REFUSED, player, hand, sequence, u, v,
                current.flipped ? 1.0F : 0.0F, 0.0F, ShapingRules.Outcome.NO_OPERATION.ordinal() | (heavy ? WorkEvents.HEAVY_BIT : 0), piece.id());
            hint(player, current);
            return;
        }
        ProcessProfile.Operation o = ops.get(op);
        int heat = anvil.currentHeat()[o.zone()];
        // The strike runs on a copy, so a refused blow leaves the stored process state exactly as
        // it was.
        ProcessState next = current.copy();
        // The heat used is the anvil's reading for the operation's own zone, not the mean or the
        // coolest reading.
        ShapingRules.StrikeResult result = ShapingRules.strike(next, op, heavy ? ShapingRules.Strength.HEAVY : ShapingRules.Strength.NORMAL, heat);
        // outcome in the low bits, operation index from bit 4, heavy flag at bit 12
        int data = result.outcome().ordinal() | (op << 4) | (heavy ? WorkEvents.HEAVY_BIT : 0);
        // An unchanged outcome is never written back; only the REFUSED event and a notice for the
        // reason are sent.
        if (!result.outcome().changed())
        {
            WorkEvents.send(level, anvil.m_58899_(), WorkEvents.REFUSED, player, hand, sequence, u, v,
                current.flipped ? 1.0F : 0.0F, 0.0F, data, piece.id());
            switch (result.outcome())
            {
                case TOO_COLD -> Feedback.fail(player, "too_cold_reheat");
                case WRONG_FACE -> Feedback.fail(player, "flip_to_reach", operationName(o));
                case NEEDS_PREREQUISITE ->
                {
                    // Falls back to an empty component if no listed prerequisite is missing.
                    int first = firstMissingPrerequisite(current, op);
                    Feedback.fail(player, "work_first", first >= 0 ? operationName(ops.get(first)) : Component.m_237119_(), operationName(o));
                }
                default -> hint(player, current);
            }
            return;
        }
        // The new state is stored before the STRIKE event, which carries the blow's quality scaled
        // from thousandths to 0..1.
        anvil.replaceWorkpiece(piece.withProcess(next));
        WorkEvents.send(level, anvil.m_58899_(), WorkEvents.STRIKE, player, hand, sequence, u, v,
            current.flipped ? 1.0F : 0.0F, result.quality() / 1000.0F, data, piece.id());
        // Checking the stage before the blow means hammer wear, the advancement and the SHAPED
        // event happen only on the blow that finishes shaping.
        if (result.finishedAll() && current.stage != WorkStage.SHAPED)
        {
            ItemStack hammer = player.m_21120_(hand);
            hammer.m_41622_(1, player, p -> p.m_21190_(hand));
            ModAdvancements.award(player, "hammer_and_steel");
            WorkEvents.send(level, anvil.m_58899_(), WorkEvents.SHAPED, player, hand, sequence, StationLayout.ANVIL_WORK_CENTER, 1.0F, 0, piece.id());
            Feedback.info(player, "shaped_quench_next", piece.target().m_41786_());
        }
        else if (result.outcome() == ShapingRules.Outcome.OVERWORKED)
        {
            Feedback.fail(player, "overworked", operationName(o));
        }
        else if (result.finishedOperation())
        {
            // After an operation completes, the message for the next one says whether a flip is
            // needed, by matching its face against the new flipped state.
            int following = ShapingRules.nextOperation(next);
            if (following >= 0)
            {
                ProcessProfile.Operation n = ops.get(following);
                Feedback.info(player, n.face().matches(next.flipped) ? "operation_done" : "operation_done_flip",
                    operationName(o), operationName(n));
            }
        }
    }

    /**
     * Points to the next operation and says whether to flip for it; with no operation left, the
     * piece is sent to the trough.
     */
    private static void hint(ServerPlayer player, ProcessState p)
    {
        int next = ShapingRules.nextOperation(p);
        if (next < 0) Feedback.info(player, "workpiece_to_trough");
        else Feedback.info(player, ShapingRules.needsFlip(p) ? "work_here_flip" : "work_here", operationName(p.profile.operations().get(next)));
    }

    /**
     * Returns the index of the first prerequisite named in the operation's after() list that is
     * not yet complete, or -1. Names the profile cannot resolve are skipped.
     */
    private static int firstMissingPrerequisite(ProcessState p, int op)
    {
        for (String dep : p.profile.operations().get(op).after())
        {
            int index = p.profile.operationIndex(dep);
            if (index >= 0 && !p.complete(index)) return index;
        }
        return -1;
    }

    public static Component operationName(ProcessProfile.Operation o)
    {
        // The region with underscores turned into spaces, such as "upper_edge" to "upper edge", is
        // passed along with the translation key.
        String pretty = o.region().replace('_', ' ');
        return Component.m_264568_("operation.immersive_smithing." + o.region(), pretty);
    }

    /**
     * Turns the piece over. Either a hammer or tongs found by findTongs(player, false) is enough.
     * Flipping also bumps the revision and moves lastBlow, so it restarts the recovery a following
     * strike must wait out.
     */
    public static void flip(ServerPlayer player, SmithsAnvilBlockEntity anvil, WorkLeases.Lease lease, int sequence)
    {
        WorkpieceData piece = anvil.workpiece();
        if (piece == null || !piece.stage().shapeable())
        {
            Feedback.fail(player, piece == null ? "anvil_empty" : "nothing_to_flip");
            return;
        }
        if (findHammer(player) == null && ForgeActions.findTongs(player, false) == null)
        { Feedback.fail(player, "hammer_needed"); return; }
        if (anvil.clock() - lease.lastBlow < FLIP_TICKS) return;
        lease.lastBlow = anvil.clock();
        ProcessState next = piece.process().copy();
        next.flipped = !next.flipped;
        next.revision++;
        anvil.replaceWorkpiece(piece.withProcess(next));
        WorkEvents.send(player.m_284548_(), anvil.m_58899_(), WorkEvents.FLIP, player, WorkEvents.flipHand(player),
            sequence, StationLayout.ANVIL_WORK_CENTER, 1.0F, next.flipped ? 1 : 0, piece.id());
    }

    /**
     * Attaches one component socket on a quenched piece, and completes the piece once no fitting
     * is left. An invalid or already attached socket index falls back to the first unattached
     * socket. No socket is attached when none is free or when COMPONENTS_PAID is set.
     */
    public static void fit(ServerPlayer player, SmithsAnvilBlockEntity anvil, int socket, int sequence)
    {
        WorkpieceData piece = anvil.workpiece();
        if (piece == null) { Feedback.fail(player, anvil.hasOutput() ? "anvil_output_waiting" : "anvil_empty"); return; }
        ProcessState current = piece.process();
        if (!current.stage.quenched()) { Feedback.fail(player, current.stage.shapeable() ? "workpiece_to_trough" : "finish_quench_first"); return; }
        int index = socket;
        if (index < 0 || index >= current.sockets.size() || current.sockets.get(index).attached())
        {
            index = -1;
            for (int i = 0; i < current.sockets.size(); i++) if (!current.sockets.get(i).attached()) { index = i; break; }
        }
        ProcessState next = current.copy();
        ServerLevel level = player.m_284548_();
        if (index >= 0 && !next.has(ProcessState.COMPONENTS_PAID))
        {
            ProcessState.Socket s = next.sockets.get(index);
            next.sockets.set(index, new ProcessState.Socket(s.name(), s.stacks(), true));
            next.stage = WorkStage.FITTING;
            next.revision++;
            // For each stack in the socket that has a crafting remainder, that remainder is given
            // to the player. Its count matches the stack's count but is capped at the remainder's
            // own max stack size.
            for (ItemStack stack : s.stacks())
            {
                ItemStack remainder = stack.hasCraftingRemainingItem() ? stack.getCraftingRemainingItem() : ItemStack.f_41583_;
                if (!remainder.m_41619_())
                {
                    remainder.m_41764_(Math.min(remainder.m_41741_(), stack.m_41613_()));
                    ItemHandlerHelper.giveItemToPlayer(player, remainder);
                }
            }
            level.m_5594_(null, anvil.m_58899_(), ModSounds.FIT.get(), SoundSource.BLOCKS, 0.9F, 1.0F);
            WorkEvents.send(level, anvil.m_58899_(), WorkEvents.FIT, player, WorkEvents.freeHand(player), sequence,
                StationLayout.ANVIL_WORK_CENTER, 1.0F, index, piece.id());
        }
        // While fitting remains, the updated state is stored and the player is told which socket
        // was fitted and how many are left.
        if (next.needsFitting())
        {
            anvil.replaceWorkpiece(piece.withProcess(next));
            Feedback.info(player, "fitted", Component.m_264568_("socket.immersive_smithing." + next.sockets.get(index).name(), next.sockets.get(index).name()), next.socketsLeft());
            return;
        }
        // The piece is removed before completion, so the anvil holds only the output that
        // setOutput stores next.
        anvil.takeWorkpiece();
        ItemStack result = SmithingCompletionService.complete(player, piece.withProcess(next), anvil.m_58899_(), ItemSmithedEvent.Station.ANVIL);
        anvil.setOutput(result, next.profile.visual(), next.flipped);
        QualityData quality = QualityData.get(result).orElse(null);
        // Grade 0 is sent when the result carries no quality data.
        int grade = quality != null ? quality.quality().ordinal() : 0;
        level.m_5594_(null, anvil.m_58899_(), ModSounds.ANVIL_FINISH.get(), SoundSource.BLOCKS, 0.8F, 1.1F);
        WorkEvents.send(level, anvil.m_58899_(), WorkEvents.COMPLETE, player, WorkEvents.freeHand(player), sequence,
            StationLayout.ANVIL_WORK_CENTER, 1.0F, grade, piece.id());
        Feedback.info(player, "finished_collect", result.m_41786_(), quality != null ? quality.quality().displayName() : Component.m_237119_());
    }

    /**
     * Moves the anvil's output into the player's inventory. Room is checked against the full count
     * before takeOutput, so a full inventory leaves the output on the anvil.
     */
    public static void collect(ServerPlayer player, SmithsAnvilBlockEntity anvil)
    {
        if (!anvil.hasOutput()) { Feedback.fail(player, "anvil_empty"); return; }
        ItemStack stack = anvil.output().m_41777_();
        if (InventoryRoom.room(player.m_150109_(), stack) < stack.m_41613_())
        { Feedback.fail(player, "inventory_full_collect"); return; }
        anvil.takeOutput();
        // A separate copy is kept because stack itself is handed to the inventory; the copy is
        // used to find the slot and to check signing.
        ItemStack finished = stack.m_41777_();
        player.m_150109_().m_36054_(stack);
        WorkEvents.send(player.m_284548_(), anvil.m_58899_(), WorkEvents.COLLECT, player, WorkEvents.freeHand(player), 0, StationLayout.ANVIL_WORK_CENTER, 1.0F, 0);
        if (ServerConfig.get(ServerConfig.OPEN_SIGNING_AFTER_QUENCH))
        {
            // Signing opens on the slot found for the finished item; if no slot is found, signing
            // is skipped.
            int slot = player.m_150109_().m_36030_(finished);
            if (slot >= 0) SigningService.open(player, slot, anvil.m_58899_());
        }
        else if (SigningService.canSign(finished, player)) Feedback.info(player, "engrave_later");
    }

    /**
     * Returns the first hand holding a hammer, main hand before off hand in InteractionHand order,
     * or null if neither does.
     */
    @Nullable
    static InteractionHand findHammer(ServerPlayer player)
    {
        for (InteractionHand hand : InteractionHand.values())
            if (player.m_21120_(hand).m_41720_() instanceof SmithingHammerItem) return hand;
        return null;
    }

    /**
     * Socket names in the same order as the sockets list, including sockets that are already
     * attached.
     */
    public static List<String> socketNames(ProcessState p)
    {
        List<String> out = new ArrayList<>();
        for (ProcessState.Socket s : p.sockets) out.add(s.name());
        return out;
    }

    private AnvilActions() {}
}
