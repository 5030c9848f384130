/*
 * Keeps a forge's whole state in one block entity. Cold stock is queued as deposits and melts one
 * item at a time into a molten pool of a single metal family, which casting and the tray billet
 * draw from. A fire of laid solid fuel or lava heats that stock, the tray billet and the piece on
 * the rest. Player actions and the per-side intakes call the insert and fuel methods, which change
 * state and then call sync to push the update tag. serverTick runs everything each tick in a fixed
 * order, and job or rest data that fails to load is kept raw so saving writes it back.
 */
package com.selradex.immersivesmithing.blockentity;

import com.selradex.immersivesmithing.api.IMeltVeto;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.block.SmithsForgeBlock;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.material.MaterialResolver;
import com.selradex.immersivesmithing.material.RecyclingValue;
import com.selradex.immersivesmithing.network.packet.StationEffectPacket;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.ForgeJob;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The forge: cold stock melting into molten units of one metal family, the fire (solid fuel lit
 * with an igniter, or lava), the bellows air, the billet on the tray, the reheat rest, the pinned
 * plan and the pattern-book lock.
 */
public class SmithsForgeBlockEntity extends BlockEntity implements GeoBlockEntity {

    /** What an attempt to put something into the forge came to. */
    public enum Result {
        OK,
        WRONG_FAMILY,
        NOT_METAL,
        FULL,
        VETOED;

        /**
         * Lower-cased constant name, e.g. WRONG_FAMILY gives wrong_family, so each result maps to
         * a stable text key.
         */
        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** One deposit of cold stock: a stack and the units each item of it melts into. */
    public record Deposit(ItemStack stack, int units) {
    }

    /** Ticks one lava bucket burns. */
    public static final int LAVA_BUCKET_TICKS = 12_000;
    /** Ticks a fire burns on with nothing to heat before it goes out. */
    public static final int BANK_TICKS = 600;
    /** Ticks a billet may sit at burning heat before it burns. */
    public static final int BURN_TICKS = 60;

    /**
     * Metal family of everything in the basin; null only after settleFamily finds nothing left, so
     * any family may be inserted next.
     */
    @Nullable
    private ResourceLocation family;
    /**
     * Colour cached from the family data whenever setFamily switches family; zero once
     * settleFamily clears the family.
     */
    private int tint;
    /**
     * Melted units in the pool; a tray billet reserves job.units of them, and those units stay
     * counted here until drawJob removes them.
     */
    private int molten;
    /**
     * Queue of unmelted stock in insertion order; only the front entry melts, losing one item per
     * completed melt.
     */
    private final List<Deposit> deposits = new ArrayList<>();
    /**
     * Ticks toward melting the front item; reset when that item melts or the deposits are taken.
     */
    private int meltProgress;

    /**
     * Fuel laid but not yet in the fire; always one kind of item, because addFuel refuses a stack
     * that does not match it.
     */
    private ItemStack fuel = ItemStack.f_41583_;
    /**
     * The single item feedFire took from the laid fuel; its burn time sets burnTicks, and canHeat
     * tests it against a family's fuel tag.
     */
    private ItemStack burning = ItemStack.f_41583_;
    /**
     * Ticks left on the burning item; at zero the next tick feeds another item, or the fire goes
     * out if none is laid.
     */
    private int burnTicks;
    private int burnTotal;
    /**
     * Set by ignite and cleared when the solid fuel runs out; lava burns whether or not it is set.
     */
    private boolean ignited;
    /**
     * Remaining lava burn time in ticks, LAVA_BUCKET_TICKS per bucket; while it is positive it
     * burns instead of the solid fuel.
     */
    private int lava;
    /**
     * Ticks spent with nothing to heat, capped at BANK_TICKS; at the cap fireOn reports the fire
     * out.
     */
    private int idle;

    /**
     * Bellows air from 0 to AIR_MAX; raised by pump, stepped every tick by airStep, and fed into
     * the fire target and effect strength.
     */
    private int air;
    /**
     * Starts one cooldown in the past so a pump at clock 0 passes: 0 minus (minus
     * PUMP_COOLDOWN_TICKS) equals the cooldown exactly.
     */
    private long lastPump = -ThermalRules.PUMP_COOLDOWN_TICKS;
    /**
     * Counted up by both tick methods; drives the pump cooldown, the effect and sync intervals,
     * and the animation time.
     */
    private long clock;
    /**
     * Random for each new instance, then replaced by the saved value whenever a tag carries one.
     */
    private int instanceId = new Random().nextInt();

    @Nullable
    private ResourceLocation plan;
    /**
     * Billet on the tray; its units reserve molten metal, and while it exists it holds the family
     * and keeps the fire working.
     */
    @Nullable
    private ForgeJob job;
    /** A saved job that could not be read; kept so it is not lost. */
    @Nullable
    private CompoundTag unreadableJob;
    /**
     * Piece on the rest, heated each tick at a fixed exposure; it counts as work but does not hold
     * the basin's family.
     */
    @Nullable
    private WorkpieceData rest;
    /**
     * Raw copy of saved rest data that WorkpieceCodec could not load; restOccupied counts it,
     * though rest() returns null.
     */
    @Nullable
    private CompoundTag unreadableRest;
    /** The pattern-book session holding the forge; not saved. */
    @Nullable
    private UUID sessionOwner;

    public SmithsForgeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMITHS_FORGE.get(), pos, state);
    }

    // region identity and session

    public long clock() {
        return clock;
    }

    public long lastPump() {
        return lastPump;
    }

    public int instanceId() {
        return instanceId;
    }

    public boolean isLocked() {
        return sessionOwner != null;
    }

    @Nullable
    public UUID sessionOwner() {
        return sessionOwner;
    }

    /** Holds the forge for a pattern-book session; null releases it. */
    public void lock(@Nullable UUID owner) {
        // Replaces any current holder unconditionally; isLocked is true exactly while a non-null
        // id is stored here.
        this.sessionOwner = owner;
    }

    // endregion

    // region plan and metal

    @Nullable
    public ResourceLocation plan() {
        return plan;
    }

    public void setPlan(@Nullable ResourceLocation plan) {
        this.plan = plan;
        // Synced at once, since the plan is part of the update tag the client reads.
        sync();
    }

    /** Molten metal is waiting. */
    public boolean isReady() {
        // Also drives the READY block flag through updateState; metal reserved by a tray billet
        // still counts here.
        return family != null && molten > 0;
    }

    @Nullable
    public ResourceLocation family() {
        return family;
    }

    public Optional<MaterialFamily> familyData() {
        // Looks the id up in the currently loaded smithing data on every call, so the result is
        // empty for a family those data do not define.
        return family == null ? Optional.empty() : SmithingData.current().materials().family(family);
    }

    public List<Deposit> deposits() {
        // A read-only view of the live list rather than a snapshot, so it reflects later inserts
        // and melts.
        return Collections.unmodifiableList(deposits);
    }

    /** Ticks the front deposit has melted so far. */
    public int meltProgress() {
        return meltProgress;
    }

    public int moltenUnits() {
        return molten;
    }

    /** Molten units not reserved by the billet on the tray. */
    public int availableUnits() {
        // Clamped at zero: with 20 molten and a billet reserving 27, this gives 0 rather than -7.
        return Math.max(0, molten - (job != null ? job.units : 0));
    }

    /** Takes molten units out for casting. */
    public void castUnits(int units) {
        // Negative requests count as zero and the pool never drops below zero; this method does
        // not look at the billet's reservation, which availableUnits does.
        molten = Math.max(0, molten - Math.max(0, units));
        // Emptying the pool clears the family only when no deposits or billet remain.
        settleFamily();
        sync();
    }

    private int depositUnits() {
        // Sums each deposit's units per item times the items it holds; e.g. one deposit of 3 items
        // at 9 units counts 27.
        int total = 0;
        for (Deposit d : deposits) {
            total += d.units() * d.stack().m_41613_();
        }
        return total;
    }

    /**
     * Puts cold stock from the held stack into the basin: as many items as fit, all of the
     * forge's family. The held stack shrinks by what went in.
     */
    public Result insertMetal(ItemStack held) {
        return insertMetal(held, false);
    }

    /** As {@link #insertMetal(ItemStack)}; a simulated deposit only shrinks the held stack. */
    public Result insertMetal(ItemStack held, boolean simulate) {
        // Items with no recycling value, or a value of zero units, are refused before any family
        // or veto check.
        RecyclingValue value = MaterialResolver.recyclingValue(held).orElse(null);
        if (value == null || value.units() <= 0) {
            return Result.NOT_METAL;
        }
        // Family is checked before the vetoes, so a wrong-family item reports WRONG_FAMILY even if
        // a veto would also refuse it.
        if (family != null && !family.equals(value.family())) {
            return Result.WRONG_FAMILY;
        }
        for (IMeltVeto veto : ImmersiveSmithingAPI.meltVetoes()) {
            if (veto.vetoMelting(held).isPresent()) {
                return Result.VETOED;
            }
        }
        // Room counts queued stock as well as molten metal, so deposits waiting to melt already
        // use up capacity.
        int room = ServerConfig.get(ServerConfig.FORGE_CAPACITY_UNITS) - molten - depositUnits();
        // Whole items only: with capacity 144, 100 molten and 27 queued, room is 17, so 9-unit
        // items give count 1; an 18-unit item gives 0 and FULL.
        int count = Math.min(held.m_41613_(), room / value.units());
        if (count <= 0) {
            return Result.FULL;
        }
        // The split happens before the simulate check, so even a simulated call shrinks the held
        // stack; Intake hands in a copy.
        ItemStack in = held.m_41620_(count);
        if (simulate) {
            return Result.OK;
        }
        // Merges into the last deposit only when it has the same units per item, matches the
        // incoming stack and stays within its max stack size; otherwise a new deposit joins the
        // end of the queue.
        Deposit last = deposits.isEmpty() ? null : deposits.get(deposits.size() - 1);
        if (last != null && last.units() == value.units() && ItemStack.m_150942_(last.stack(), in)
                && last.stack().m_41613_() + in.m_41613_() <= last.stack().m_41741_()) {
            last.stack().m_41769_(in.m_41613_());
        } else {
            deposits.add(new Deposit(in, value.units()));
        }
        // An empty forge takes the family of whatever arrives first.
        setFamily(value.family());
        sync();
        return Result.OK;
    }

    /** Hands back the stock that has not melted yet. */
    public List<ItemStack> takeDeposits() {
        // Returns the deposit stacks themselves, not copies; the front item's partial melt
        // progress is thrown away.
        List<ItemStack> out = new ArrayList<>();
        for (Deposit d : deposits) {
            out.add(d.stack());
        }
        deposits.clear();
        meltProgress = 0;
        settleFamily();
        sync();
        return out;
    }

    /** Melts a held workpiece straight back into molten metal. */
    public Result acceptWorkpiece(WorkpieceData piece) {
        // Unlike insertMetal this is all or nothing and runs no melt vetoes.
        if (family != null && !family.equals(piece.family())) {
            return Result.WRONG_FAMILY;
        }
        // recoverableNow decides the yield; the units go straight into the pool with no melting
        // time.
        int units = piece.recoverableNow();
        // E.g. capacity 144, 120 molten, 18 queued and a piece worth 9 gives 147, which is over
        // 144, so FULL and nothing changes.
        if (molten + depositUnits() + units > ServerConfig.get(ServerConfig.FORGE_CAPACITY_UNITS)) {
            return Result.FULL;
        }
        molten += units;
        setFamily(piece.family());
        sync();
        return Result.OK;
    }

    private void setFamily(ResourceLocation id) {
        // Tint is recomputed only on a real change, so repeated inserts of one family skip the
        // data lookup.
        if (!id.equals(family)) {
            family = id;
            tint = familyData().map(MaterialFamily::tint).orElse(0xFFFFFF);
        }
    }

    /** An empty forge forgets its family, so any metal may come next. */
    private void settleFamily() {
        // A piece on the rest does not hold the family, so an empty basin may take a different
        // family while a rest piece sits beside it.
        if (molten <= 0 && deposits.isEmpty() && job == null) {
            family = null;
            tint = 0;
        }
    }

    // endregion

    // region fire

    /** Something is here to heat: stock, a billet or a piece on the rest. */
    private boolean hasWork() {
        // While this is true serverTick keeps idle at zero and spends fuel or lava.
        return !deposits.isEmpty() || job != null || rest != null;
    }

    /** The fire burns: lava, or lit fuel, and not gone out for want of work. */
    public boolean fireOn() {
        // Idle at BANK_TICKS reads as out, but no fuel or lava is spent without work, and once
        // work returns the next tick zeroes idle and this is true again if lava or lit fuel
        // remains. Laid fuel counts between items, when burnTicks is zero but fuel is not empty.
        return idle < BANK_TICKS && (lava > 0 || (ignited && (burnTicks > 0 || !fuel.m_41619_())));
    }

    /** The fire is hot enough for this family: some need their fuel from a tag. */
    public boolean canHeat(@Nullable ResourceLocation metal) {
        if (!fireOn()) {
            return false;
        }
        // Unknown families, and families with no required tag, heat on any fire.
        MaterialFamily data = metal == null ? null : SmithingData.current().materials().family(metal).orElse(null);
        if (data == null || data.requiredFuelTag() == null) {
            return true;
        }
        // With lava burning the tag is tested on a fresh stack of Items.f_42448_; otherwise on the
        // item now in the fire, so laid fuel not yet fed does not count.
        ItemStack source = lava > 0 ? new ItemStack(Items.f_42448_) : burning;
        return source.m_204117_(data.requiredFuelTag());
    }

    public int air() {
        return air;
    }

    /** One bellows stroke; refused while the bellows are still recovering. */
    public boolean pump() {
        // The cooldown runs on this forge's own clock, so it is independent of other forges.
        if (clock - lastPump < ThermalRules.PUMP_COOLDOWN_TICKS) {
            return false;
        }
        lastPump = clock;
        // Each stroke adds AIR_PER_PUMP up to AIR_MAX; airStep in serverTick changes it every tick
        // after that.
        air = Math.min(ThermalRules.AIR_MAX, air + ThermalRules.AIR_PER_PUMP);
        if (f_58857_ instanceof ServerLevel server && fireOn()) {
            // Sparks show only with the fire on; their strength is the air fraction, e.g. half of
            // AIR_MAX gives 0.5.
            StationEffectPacket.send(server, f_58858_, StationEffectPacket.FORGE_SPARKS, air / (float) ThermalRules.AIR_MAX);
        }
        sync();
        return true;
    }

    /** Lays fuel in the firebox from the held stack; false when it is no forge fuel. */
    public boolean addFuel(ItemStack held) {
        return addFuel(held, false);
    }

    /** As {@link #addFuel(ItemStack)}; simulated fuel only shrinks the held stack. */
    public boolean addFuel(ItemStack held, boolean simulate) {
        // Refuses items with no burn time and items of Items.f_42448_; unless config accepts any
        // furnace fuel, it also refuses items outside the checked tag.
        if (ForgeHooks.getBurnTime(held, null) <= 0 || held.m_150930_(Items.f_42448_)
                || !(ServerConfig.get(ServerConfig.ACCEPT_ANY_FURNACE_FUEL) || held.m_204117_(ItemTags.f_13160_))) {
            return false;
        }
        // Only one kind of fuel may be laid at a time.
        if (!fuel.m_41619_() && !ItemStack.m_150942_(fuel, held)) {
            return false;
        }
        // Room is counted against the held item's max stack size; e.g. with 40 laid and 64 held,
        // room is 24, so 24 move and 40 stay in hand.
        int room = held.m_41741_() - fuel.m_41613_();
        if (room <= 0) {
            return false;
        }
        // Split before the simulate check, so a simulated call shrinks the held stack just as a
        // real one does.
        ItemStack in = held.m_41620_(Math.min(room, held.m_41613_()));
        if (simulate) {
            return true;
        }
        if (fuel.m_41619_()) {
            fuel = in;
        } else {
            fuel.m_41769_(in.m_41613_());
        }
        sync();
        return true;
    }

    /** Takes back the fuel that is not burning. */
    public ItemStack takeFuel() {
        // Only the laid stack comes back; the item already in the fire stays there and keeps
        // burning.
        ItemStack out = fuel;
        fuel = ItemStack.f_41583_;
        sync();
        return out;
    }

    /** Lights the laid fuel; false when there is none. */
    public boolean ignite() {
        // Lighting needs laid fuel or an item still burning from before; with neither there is
        // nothing to light.
        if (fuel.m_41619_() && burnTicks <= 0) {
            return false;
        }
        ignited = true;
        idle = 0;
        // With nothing burning, an item is fed at once, so fireOn is true before the next tick;
        // the check above ensures fuel is there to feed.
        if (burnTicks <= 0) {
            feedFire();
        }
        // The LIT flag is updated now rather than on the next tick.
        updateState();
        sync();
        return true;
    }

    /** One lava bucket in; false when the forge holds as much as it may. */
    public boolean addLava() {
        // The cap is MAX_LAVA_BUCKETS whole buckets of ticks, and part-burnt lava counts: with a
        // cap of 2, 12,001 left plus 12,000 makes 24,001, which is refused.
        if (lava + LAVA_BUCKET_TICKS > ServerConfig.get(ServerConfig.MAX_LAVA_BUCKETS) * LAVA_BUCKET_TICKS) {
            return false;
        }
        lava += LAVA_BUCKET_TICKS;
        idle = 0;
        updateState();
        sync();
        return true;
    }

    /** Scoops a full bucket of lava back out; false when less than that is left. */
    public boolean takeLava() {
        // Only a full bucket's worth comes out; a part-burnt remainder stays until it burns away.
        if (lava < LAVA_BUCKET_TICKS) {
            return false;
        }
        lava -= LAVA_BUCKET_TICKS;
        updateState();
        sync();
        return true;
    }

    /** Moves one fuel item into the fire. */
    private void feedFire() {
        // With no laid fuel the fire goes out: the burning item is cleared and ignite must be
        // called again.
        if (fuel.m_41619_()) {
            burning = ItemStack.f_41583_;
            ignited = false;
            return;
        }
        burning = fuel.m_41620_(1);
        if (fuel.m_41619_()) {
            fuel = ItemStack.f_41583_;
        }
        // At least one tick, so an item with no burn time still counts as fed.
        burnTotal = Math.max(1, ForgeHooks.getBurnTime(burning, null));
        burnTicks = burnTotal;
    }

    // endregion

    // region job

    public void beginJob(ForgeJob job) {
        this.job = job;
        // Beginning a job discards any saved job that failed to load.
        this.unreadableJob = null;
        // Idle is reset so the fire counts as on at once if fuel or lava is there.
        idle = 0;
        sync();
    }

    @Nullable
    public ForgeJob job() {
        return job;
    }

    public boolean hasUnreadableJob() {
        // True only when a saved job failed to load and nothing has replaced it.
        return job == null && unreadableJob != null;
    }

    public void touchJob(long gameTime) {
        if (job != null) {
            // Without a billet the call does nothing.
            job.lastTouch = gameTime;
        }
    }

    public void turnBillet(int position) {
        if (job != null) {
            // floorMod keeps any integer in range: with 4 positions, -1 becomes 3 and 5 becomes 1.
            job.position = Math.floorMod(position, ThermalRules.TRAY_POSITIONS);
            sync();
        }
    }

    /** Lifts the billet off as a workpiece, spending its reserved metal; null when the metal is gone. */
    @Nullable
    public WorkpieceData drawJob() {
        // If the pool has fallen below the billet's reservation, nothing is drawn and the billet
        // stays on the tray.
        if (job == null || molten < job.units) {
            return null;
        }
        WorkpieceData piece = job.draw();
        // The reserved units leave the pool only now.
        molten -= job.units;
        job = null;
        // settleFamily runs after the job is cleared so a forge emptied by this draw forgets its
        // family; updateState then clears READY when no metal is left.
        settleFamily();
        updateState();
        sync();
        return piece;
    }

    /** Drops the billet; its escrowed inputs are handed back, the metal is free again. */
    public List<ItemStack> cancelJob() {
        List<ItemStack> refunds = new ArrayList<>();
        if (job != null) {
            for (ItemStack stack : job.escrow) {
                // Refunds are copies of the escrow stacks.
                refunds.add(stack.m_41777_());
            }
        }
        // No units move: the reserved metal simply stops being reserved, so availableUnits rises
        // by job.units.
        job = null;
        // Cancelling also discards data of a saved job that failed to load.
        unreadableJob = null;
        settleFamily();
        sync();
        return refunds;
    }

    // endregion

    // region rest

    public boolean restOccupied() {
        // Unreadable rest data counts as occupying the rest even though rest() returns null.
        return rest != null || unreadableRest != null;
    }

    @Nullable
    public WorkpieceData rest() {
        return rest;
    }

    public void placeOnRest(WorkpieceData piece) {
        rest = piece;
        // Placing a piece discards any unreadable rest data.
        unreadableRest = null;
        idle = 0;
        sync();
    }

    @Nullable
    public WorkpieceData takeFromRest() {
        WorkpieceData out = rest;
        // Unreadable rest data, if any, is left in place; only a loaded piece is taken.
        rest = null;
        sync();
        return out;
    }

    // endregion

    /** Comparator fill: metal held, molten or not, against the capacity. */
    public float fillFraction() {
        // Counts queued stock as well as molten metal and caps at 1; e.g. 72 of 144 units gives
        // 0.5.
        return Math.min(1F, (molten + depositUnits()) / (float) ServerConfig.get(ServerConfig.FORGE_CAPACITY_UNITS));
    }

    public void dropContents() {
        // Without a level nothing is dropped and nothing is cleared.
        if (f_58857_ == null) {
            return;
        }
        // Deposits first, then the laid fuel, then the escrow refunds from cancelling the billet;
        // each of these calls also clears its own state.
        List<ItemStack> out = new ArrayList<>(takeDeposits());
        out.add(fuel);
        out.addAll(cancelJob());
        // The rest piece is dropped as a hot workpiece item carrying its data.
        if (rest != null) {
            ItemStack loose = new ItemStack(ModItems.HOT_WORKPIECE.get());
            WorkpieceCodec.setHeld(loose, rest);
            out.add(loose);
        }
        // Molten units and the item already in the fire are not turned into drops.
        fuel = ItemStack.f_41583_;
        rest = null;
        for (ItemStack stack : out) {
            // Each stack spawns at the centre of the block's top face.
            Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0,
                    f_58858_.m_123343_() + 0.5, stack);
        }
    }

    // region ticking

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmithsForgeBlockEntity be) {
        // The clock advances first, so the pump cooldown and the interval checks below see this
        // tick's value.
        be.clock++;
        be.air = ThermalRules.airStep(be.air);
        boolean work = be.hasWork();
        // Idle saturates at BANK_TICKS, so fireOn turns false after 600 ticks without work.
        be.idle = work ? 0 : Math.min(BANK_TICKS, be.idle + 1);
        boolean changed = false;
        // Fuel and lava are spent only while there is work; a banked fire keeps what it has.
        if (work && be.fireOn()) {
            if (be.lava > 0) {
                // Lava has priority: solid fuel does not burn down while any lava remains.
                be.lava--;
            } else {
                // The next item is fed at the start of a tick, so the tick after one runs out
                // takes the next.
                if (be.burnTicks <= 0) {
                    be.feedFire();
                }
                // When the last item runs out with nothing laid, the fire goes out and needs
                // ignite again.
                if (be.burnTicks > 0 && --be.burnTicks == 0 && be.fuel.m_41619_()) {
                    be.burning = ItemStack.f_41583_;
                    be.ignited = false;
                }
            }
        }
        // melt, heatJob and heatRest each call canHeat themselves, so they see the fire as it
        // stands after this tick's fuel step.
        changed |= be.melt();
        if (be.job != null) {
            be.heatJob(level);
        }
        if (be.rest != null) {
            be.heatRest();
        }
        changed |= be.updateState();
        if (be.fireOn() && be.clock % 40 == 0 && level instanceof ServerLevel server) {
            // Every 40 ticks; the strength runs from 0.25 with no air to 1.0 at AIR_MAX.
            StationEffectPacket.send(server, pos, StationEffectPacket.FIREBOX, 0.25F + 0.75F * be.air / ThermalRules.AIR_MAX);
        }
        // The billet and the rest change every tick; the client hears about it twice a second.
        if (changed || ((be.job != null || be.rest != null) && be.clock % 10 == 0)) {
            be.sync();
        } else {
            // Otherwise only m_6596_ runs, the first step of sync, without the level call that
            // sync makes on the server.
            be.m_6596_();
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SmithsForgeBlockEntity be) {
        // Only the clock moves on the client, keeping animation time running between server
        // updates, whose tag then overwrites it.
        be.clock++;
    }

    /** Melts the front deposit a tick further; true when an item melted. */
    private boolean melt() {
        // Melting needs a fire hot enough for the basin's family; without one, progress holds
        // where it is.
        if (deposits.isEmpty() || !canHeat(family)) {
            return false;
        }
        Deposit front = deposits.get(0);
        float multiplier = familyData().map(MaterialFamily::meltMultiplier).orElse(1F);
        // An ingot (9 units) takes 18 ticks at multiplier 1.
        int needed = Math.max(10, Math.round(front.units() * 2 * multiplier));
        // Ten ticks is the floor: a 1-unit item would need 2 and is raised to 10, as is a 9-unit
        // item at multiplier 0.5.
        if (++meltProgress < needed) {
            return false;
        }
        meltProgress = 0;
        // One whole item becomes its units at once; a partly melted item never adds metal.
        molten += front.units();
        front.stack().m_41774_(1);
        if (front.stack().m_41619_()) {
            // The next deposit then starts from zero, since progress was reset just above.
            deposits.remove(0);
        }
        return true;
    }

    private void heatJob(Level level) {
        ForgeJob j = job;
        // The target fire heat depends on whether the fire suits the billet's family and on the
        // current air.
        int fire = ThermalRules.fireTarget(canHeat(j.family), air);
        for (int zone = 0; zone < j.heat.length; zone++) {
            // Each zone heats by its exposure at the current tray position, so turnBillet shifts
            // which zones sit hottest.
            j.heat[zone] = ThermalRules.heatStep(j.heat[zone], ThermalRules.trayExposure(j.position, zone), fire, j.thermal);
        }
        // Scale grows from the zone heats and is capped at 1000.
        j.scale = Math.min(1000, j.scale + ThermalRules.scaleStep(j.heat, j.thermal));
        int hottest = 0;
        for (int h : j.heat) {
            hottest = Math.max(hottest, h);
        }
        // The warning fires once per billet: warned is set even when the owner is offline, so an
        // offline owner is not told later.
        if (!j.warned && hottest >= ThermalRules.BURN_WARNING && level.m_7654_() != null) {
            j.warned = true;
            ServerPlayer owner = level.m_7654_().m_6846_().m_11259_(j.owner);
            if (owner != null) {
                Feedback.fail(owner, "billet_overheating");
            }
        }
        // While ThermalRules.burning reports the heats, burn ticks count up here; once they reach
        // BURN_TICKS the billet is marked burnt.
        if (ServerConfig.get(ServerConfig.WORK_OVERHEAT_BURNS) && ThermalRules.burning(j.heat)) {
            j.burnTicks++;
            if (j.burnTicks >= BURN_TICKS) {
                j.burnt = true;
            }
        }
    }

    private void heatRest() {
        // Steps a copy of the process and stores the piece withProcess returns, rather than
        // changing the rest's process in place.
        var next = rest.process().copy();
        int fire = ThermalRules.fireTarget(canHeat(rest.family()), air);
        for (int zone = 0; zone < next.heat.length; zone++) {
            // The rest uses one fixed exposure for every zone and has no position to turn.
            next.heat[zone] = ThermalRules.heatStep(next.heat[zone], ThermalRules.REST_EXPOSURE, fire, next.thermal);
        }
        rest = rest.withProcess(next);
    }

    /** Keeps LIT and READY in step with the fire and the metal; true when the state changed. */
    private boolean updateState() {
        // Only the server changes the block state.
        if (f_58857_ == null || f_58857_.f_46443_) {
            return false;
        }
        BlockState state = m_58900_();
        // States that lack LIT are left alone.
        if (!state.m_61138_(SmithsForgeBlock.LIT)) {
            return false;
        }
        BlockState next = state.m_61124_(SmithsForgeBlock.LIT, fireOn()).m_61124_(SmithsForgeBlock.READY, isReady());
        // Block states are shared instances for each set of property values, so an identity check
        // shows that nothing changed.
        if (next == state) {
            return false;
        }
        f_58857_.m_7731_(f_58858_, next, 3);
        return true;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // Tells WorkLeases that the station at this position is gone, on the server only.
            WorkLeases.onStationGone(f_58857_, f_58858_);
        }
    }

    // endregion

    // region automation

    /** Hopper and pipe intakes, one per side, made when first asked for. */
    @SuppressWarnings("unchecked")
    private final LazyOptional<IItemHandler>[] intakes = new LazyOptional[6];

    /** The face a side is, seen by one standing before the forge: top, bottom, front, back, left, right. */
    private String face(Direction side) {
        if (side == Direction.UP || side == Direction.DOWN) {
            return side == Direction.UP ? "top" : "bottom";
        }
        BlockState state = m_58900_();
        Direction front = state.m_61138_(SmithsForgeBlock.FACING) ? state.m_61143_(SmithsForgeBlock.FACING) : Direction.NORTH;
        // Horizontal sides are named relative to FACING, which defaults to NORTH when the state
        // lacks it; a side that is not front, back or left is right.
        return side == front ? "front" : side == front.m_122424_() ? "back" : side == front.m_122427_() ? "left" : "right";
    }

    /** Automation is on and the side is one of the configured metal (or fuel) faces. */
    private boolean feeds(@Nullable Direction side, boolean metal) {
        // A null side, or automation switched off, exposes no intake.
        if (side == null || !ServerConfig.get(ServerConfig.ENABLE_AUTOMATION)) {
            return false;
        }
        String face = face(side);
        // Labels match config entries case-insensitively; the list is read on every call, so
        // config changes take effect without building new intakes.
        return ServerConfig.list(metal ? ServerConfig.FORGE_METAL_FACES : ServerConfig.FORGE_FUEL_FACES).stream()
                .anyMatch(face::equalsIgnoreCase);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // One intake per side serves both metal and fuel; it is created on first request and
        // reused until invalidateCaps.
        if (feeds(side, true) || feeds(side, false)) {
            if (intakes[side.ordinal()] == null) {
                intakes[side.ordinal()] = LazyOptional.of(() -> new Intake(side));
            }
            // Other capability types get an empty result on feeding sides.
            return ForgeCapabilities.ITEM_HANDLER.orEmpty(cap, intakes[side.ordinal()]);
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        for (int i = 0; i < intakes.length; i++) {
            if (intakes[i] != null) {
                intakes[i].invalidate();
                // The slot is nulled after invalidation so the next query builds a fresh handler.
                intakes[i] = null;
            }
        }
    }

    /** Insert-only: metal as the smith deposits it, fuel as it is laid in the firebox; nothing comes out. */
    private final class Intake implements IItemHandler {
        private final Direction side;

        Intake(Direction side) {
            this.side = side;
        }

        @Override
        public int getSlots() {
            // A single slot that always reads empty, so automation sees room but can never
            // extract.
            return 1;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return ItemStack.f_41583_;
        }

        @Override
        public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            // Works on a copy; insertMetal and addFuel shrink it by what went in, and what remains
            // is returned as the remainder.
            ItemStack left = stack.m_41777_();
            // Metal is tried first on a metal face; a fuel face tries the stack only when that is
            // off or does not return OK. insertMetal refuses before splitting, so fuel then sees
            // the whole stack.
            if (!(feeds(side, true) && insertMetal(left, simulate) == Result.OK) && feeds(side, false)) {
                addFuel(left, simulate);
            }
            return left;
        }

        @Override
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            return ItemStack.f_41583_;
        }

        @Override
        public int getSlotLimit(int slot) {
            return 64;
        }

        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            // Valid when a simulated insert would take at least one item, so the rules of
            // insertItem apply unchanged.
            return insertItem(slot, stack, true).m_41613_() < stack.m_41613_();
        }
    }

    // endregion

    // region NBT / sync

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saving writes the full job, escrow included; the update tag passes false instead.
        write(tag, true);
    }

    private void write(CompoundTag tag, boolean full) {
        if (family != null) {
            tag.m_128359_("Family", family.toString());
        }
        tag.m_128405_("Tint", tint);
        tag.m_128405_("Molten", molten);
        ListTag list = new ListTag();
        for (Deposit d : deposits) {
            CompoundTag entry = new CompoundTag();
            // Each deposit stores its stack and its per-item units; load drops entries whose stack
            // is empty or whose units are not positive.
            entry.m_128365_("Stack", d.stack().m_41739_(new CompoundTag()));
            entry.m_128405_("Units", d.units());
            list.add(entry);
        }
        tag.m_128365_("Deposits", list);
        tag.m_128405_("Melt", meltProgress);
        tag.m_128365_("Fuel", fuel.m_41739_(new CompoundTag()));
        tag.m_128365_("Burning", burning.m_41739_(new CompoundTag()));
        tag.m_128405_("BurnTicks", burnTicks);
        tag.m_128405_("BurnTotal", burnTotal);
        tag.m_128379_("Ignited", ignited);
        tag.m_128405_("Lava", lava);
        tag.m_128405_("Idle", idle);
        tag.m_128405_("Air", air);
        tag.m_128356_("LastPump", lastPump);
        tag.m_128356_("Clock", clock);
        tag.m_128405_("Instance", instanceId);
        if (plan != null) {
            tag.m_128359_("Plan", plan.toString());
        }
        if (job != null) {
            // full selects how much of the job is written: true for saves, false for the client
            // update tag.
            tag.m_128365_("Job", job.save(full));
        } else if (unreadableJob != null) {
            // Unreadable data goes back out as a copy, so it survives a save unchanged.
            tag.m_128365_("Job", unreadableJob.m_6426_());
        }
        if (rest != null) {
            tag.m_128365_("Rest", WorkpieceCodec.save(rest));
        } else if (unreadableRest != null) {
            tag.m_128365_("Rest", unreadableRest.m_6426_());
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing Family reads as null, leaving the forge free for any family.
        family = tag.m_128425_("Family", 8) ? ResourceLocation.m_135820_(tag.m_128461_("Family")) : null;
        tint = tag.m_128451_("Tint");
        // Counters are clamped to zero or more, so a damaged tag cannot give negative molten,
        // progress, burn time, lava or idle.
        molten = Math.max(0, tag.m_128451_("Molten"));
        deposits.clear();
        ListTag list = tag.m_128437_("Deposits", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            ItemStack stack = ItemStack.m_41712_(entry.m_128469_("Stack"));
            int units = entry.m_128451_("Units");
            if (!stack.m_41619_() && units > 0) {
                deposits.add(new Deposit(stack, units));
            }
        }
        meltProgress = Math.max(0, tag.m_128451_("Melt"));
        fuel = ItemStack.m_41712_(tag.m_128469_("Fuel"));
        burning = ItemStack.m_41712_(tag.m_128469_("Burning"));
        burnTicks = Math.max(0, tag.m_128451_("BurnTicks"));
        burnTotal = Math.max(0, tag.m_128451_("BurnTotal"));
        ignited = tag.m_128471_("Ignited");
        lava = Math.max(0, tag.m_128451_("Lava"));
        idle = Math.max(0, tag.m_128451_("Idle"));
        // Air is clamped into the range 0 to AIR_MAX.
        air = Math.max(0, Math.min(ThermalRules.AIR_MAX, tag.m_128451_("Air")));
        // LastPump and Instance are overwritten only when the tag carries them; otherwise the
        // current values stay.
        if (tag.m_128441_("LastPump")) {
            lastPump = tag.m_128454_("LastPump");
        }
        clock = Math.max(0L, tag.m_128454_("Clock"));
        if (tag.m_128425_("Instance", 3)) {
            instanceId = tag.m_128451_("Instance");
        }
        plan = tag.m_128425_("Plan", 8) ? ResourceLocation.m_135820_(tag.m_128461_("Plan")) : null;
        // Job and rest are reset before reading, so a tag without them clears any previous ones,
        // including on a client update.
        job = null;
        unreadableJob = null;
        if (tag.m_128425_("Job", 10)) {
            job = ForgeJob.load(tag.m_128469_("Job"), true);
            if (job == null) {
                // A job that ForgeJob.load rejects is kept raw in unreadableJob, so the next save
                // writes it back.
                unreadableJob = tag.m_128469_("Job").m_6426_();
            }
        }
        rest = null;
        unreadableRest = null;
        if (tag.m_128425_("Rest", 10)) {
            rest = WorkpieceCodec.load(tag.m_128469_("Rest"));
            if (rest == null) {
                unreadableRest = tag.m_128469_("Rest").m_6426_();
            }
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The client needs no escrow.
        write(tag, false);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A packet without a tag loads an empty one, which clears family, deposits, plan, job and
        // rest and zeroes the counters.
        m_142466_(tag != null ? tag : new CompoundTag());
    }

    public void sync() {
        // Every state change in this class ends here; the level call below runs on the server
        // only.
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    // endregion

    // region GeckoLib

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The bellows are posed from the pump clock, not by an animation.
        controllers.add(new AnimationController<>(this, "presentation", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    @Override
    public double getTick(Object blockEntity) {
        // Animation time is the forge's own clock, which both tick methods advance.
        return clock;
    }

    // endregion
}
