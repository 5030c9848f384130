/*
 * Keeps a trough's water as a count of quenches, plus at most one workpiece that goes from
 * lowering to immersed to lifted. Water comes in a bucket at a time through addBucket, directly or
 * through the WaterIntake fluid handler. It leaves a bucket at a time through takeBucket, or one
 * quench at a time when a piece first enters the water. serverTick counts lowerTicks up to
 * enterWater, then counts quench ticks and cools every heat entry each tick; clientTick mirrors
 * the lowering count and eases the drawn fill. State changes call sync, which sends the tag that
 * m_183515_ writes to the client, where onDataPacket reads it back through m_142466_.
 */
package com.selradex.immersivesmithing.blockentity;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.network.packet.StationEffectPacket;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.QuenchRules;
import com.selradex.immersivesmithing.work.ThermalProfile;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.WorkStage;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * The trough: water counted in quenches, and the one piece being lowered, held under or lifted.
 * A piece is lowered for {@link #LOWER_TICKS} before it reaches the water; its first time under
 * uses one quench of water.
 */
public class SmithsTroughBlockEntity extends BlockEntity {
    /** Ticks a lowered piece takes to reach the water. */
    public static final int LOWER_TICKS = 10;

    /**
     * Water left, in quenches. addBucket caps it at capacity() and the first dip keeps it at zero
     * or above; if the capacity setting is lowered, it can sit above capacity.
     */
    private int quenches;
    @Nullable
    private WorkpieceData piece;
    /**
     * Raw tag of a saved piece that WorkpieceCodec.load could not read; it is written back on save
     * and dropped as it is, and it makes the trough count as occupied.
     */
    @Nullable
    private CompoundTag unreadable;
    /**
     * The smith who lowered the piece; cleared by lift.
     */
    @Nullable
    private UUID quencher;
    /**
     * False while the piece is lowering; true from enterWater until lift.
     */
    private boolean immersed;
    /**
     * Counts from 0 after lower; on the server the tick that brings it to LOWER_TICKS calls
     * enterWater.
     */
    private int lowerTicks;
    /**
     * Advanced every tick on both sides, even with the trough empty; the server uses it to act on
     * every tenth tick.
     */
    private long clock;
    /**
     * Random at construction and replaced by a saved "Instance" value when one is present, so the
     * id survives saving and loading and reaches the client.
     */
    private int instanceId = new Random().nextInt();
    /** Client only: the drawn water level, easing toward the synced one. */
    private float clientFill = -1F;

    public SmithsTroughBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMITHS_TROUGH.get(), pos, state);
    }

    public int instanceId() {
        return instanceId;
    }

    // region water

    private static int capacity() {
        // Total quenches held when full: for example 3 buckets of 4 quenches each give 12.
        return ServerConfig.get(ServerConfig.TROUGH_CAPACITY_BUCKETS) * ServerConfig.get(ServerConfig.TROUGH_QUENCHES_PER_BUCKET);
    }

    public boolean canAcceptBucket() {
        return quenches < capacity();
    }

    /** One water bucket: its quenches, up to the capacity. */
    public void addBucket() {
        // Extra water past capacity is lost: with a capacity of 12, 10 left and 4 per bucket, the
        // result is 12, not 14.
        quenches = Math.min(capacity(), quenches + ServerConfig.get(ServerConfig.TROUGH_QUENCHES_PER_BUCKET));
        sync();
    }

    /** Scoops a bucket's worth back out; false when less than that is left. */
    public boolean takeBucket() {
        int perBucket = ServerConfig.get(ServerConfig.TROUGH_QUENCHES_PER_BUCKET);
        // A partial bucket is never taken: with 4 per bucket and 3 left, nothing changes and false
        // is returned.
        if (quenches < perBucket) {
            return false;
        }
        quenches -= perBucket;
        sync();
        return true;
    }

    public int quenchesLeft() {
        return quenches;
    }

    public float fillFraction() {
        // max(1, ...) avoids dividing by zero when the capacity is set to 0, and min keeps the
        // result at 1 when quenches exceed a lowered capacity.
        return Math.min(1F, quenches / (float) Math.max(1, capacity()));
    }

    public float clientFillFraction() {
        // Until the first client tick, clientFill is -1, so the synced fraction is drawn directly.
        return clientFill < 0F ? fillFraction() : clientFill;
    }

    // endregion

    // region automation

    /** Millibuckets in a bucket. */
    private static final int BUCKET = 1000;

    /** The pipe intake, made when first asked for. */
    @Nullable
    private LazyOptional<IFluidHandler> waterIntake;

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Both settings are read on every lookup, so the intake is offered only while both are on.
        if (ServerConfig.get(ServerConfig.ENABLE_AUTOMATION) && ServerConfig.get(ServerConfig.TROUGH_FLUID_INPUT)) {
            if (waterIntake == null) {
                // Made once and handed out again until invalidateCaps drops it.
                waterIntake = LazyOptional.of(WaterIntake::new);
            }
            // Only FLUID_HANDLER gets the intake, on any side; any other capability gets an empty
            // optional here instead of the parent's answer.
            return ForgeCapabilities.FLUID_HANDLER.orEmpty(cap, waterIntake);
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        if (waterIntake != null) {
            waterIntake.invalidate();
            waterIntake = null;
        }
    }

    /** Fill-only: water goes in a whole bucket a call, as from a bucket; nothing comes out. */
    private final class WaterIntake implements IFluidHandler {
        @Override
        public int getTanks() {
            return 1;
        }

        @Override
        public FluidStack getFluidInTank(int tank) {
            // The trough's water is not shown as fluid, so a pipe sees one empty tank with room
            // for one bucket.
            return FluidStack.EMPTY;
        }

        @Override
        public int getTankCapacity(int tank) {
            return BUCKET;
        }

        @Override
        public boolean isFluidValid(int tank, FluidStack stack) {
            // Only the fluid f_76193_ is accepted; any other fluid is refused.
            return stack.getFluid() == Fluids.f_76193_;
        }

        @Override
        public int fill(FluidStack resource, FluidAction action) {
            // Less than a full bucket is refused. A larger offer is taken as exactly 1000 mB: an
            // offer of 1500 reports 1000.
            if (!isFluidValid(0, resource) || resource.getAmount() < BUCKET || !canAcceptBucket()) {
                return 0;
            }
            // A simulated fill reports the same amount and leaves the water unchanged.
            if (action.execute()) {
                addBucket();
            }
            // 1000 is reported even when addBucket's cap keeps only part of the bucket.
            return BUCKET;
        }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            return FluidStack.EMPTY;
        }

        @Override
        public FluidStack drain(int maxDrain, FluidAction action) {
            return FluidStack.EMPTY;
        }
    }

    // endregion

    // region quench

    public boolean occupied() {
        // A held unreadable tag also counts, so lower refuses while one is kept.
        return piece != null || unreadable != null;
    }

    @Nullable
    public WorkpieceData quenchPiece() {
        return piece;
    }

    @Nullable
    public UUID quencher() {
        return quencher;
    }

    public boolean immersed() {
        return immersed;
    }

    public int lowerTicks() {
        return lowerTicks;
    }

    /** Ticks the piece here needs under water, by the quench rule and the trough multiplier. */
    public int quenchDuration() {
        return piece == null ? 0
                : QuenchRules.duration(piece.process(), ServerConfig.get(ServerConfig.TROUGH_QUENCH_TIME_MULTIPLIER));
    }

    /**
     * Starts lowering a piece. Refused while the trough holds one, or when it is dry and the
     * piece has not been under yet.
     */
    public boolean lower(WorkpieceData incoming, UUID smith) {
        // A dry trough turns away only a piece with no dips yet; a piece that has been under
        // before may go back in, since later dips use no water.
        if (occupied() || (quenches <= 0 && incoming.process().dips == 0)) {
            return false;
        }
        piece = incoming;
        quencher = smith;
        immersed = false;
        lowerTicks = 0;
        sync();
        return true;
    }

    /** The piece reaches the water: the dip is counted and its first dip uses a quench. */
    public void enterWater() {
        // Does nothing with no piece or one already under, so repeated calls never use extra
        // water.
        if (piece == null || immersed) {
            return;
        }
        // The process is copied and the piece rebuilt with withProcess instead of changing the
        // held state in place.
        ProcessState next = piece.process().copy();
        if (next.dips == 0) {
            // Water may have been scooped out since lower, so max(0, ...) keeps the count from
            // going negative.
            quenches = Math.max(0, quenches - 1);
        }
        next.dips++;
        next.stage = WorkStage.QUENCHING;
        // The dip records this trough's position in the piece's process.
        next.quenchPos = f_58858_.m_7949_();
        next.heatTick = ProcessState.ITEM_HELD;
        piece = piece.withProcess(next);
        immersed = true;
        // The quench effect is sent only from a server level.
        if (f_58857_ instanceof ServerLevel server) {
            StationEffectPacket.send(server, f_58858_, StationEffectPacket.QUENCH, 1F);
        }
        sync();
    }

    /** Takes the piece back out, as it is now. */
    @Nullable
    public WorkpieceData lift() {
        // Also clears an unreadable tag, which is lost here because null is returned for it.
        WorkpieceData out = piece;
        piece = null;
        unreadable = null;
        quencher = null;
        immersed = false;
        lowerTicks = 0;
        sync();
        return out;
    }

    /**
     * Spawns a hot workpiece item carrying the piece, or the raw unreadable tag under "Workpiece";
     * the smith, immersion state and lowering count are left as they are and nothing is synced.
     */
    public void dropContents() {
        if (f_58857_ == null || !occupied()) {
            return;
        }
        ItemStack loose = new ItemStack(ModItems.HOT_WORKPIECE.get());
        if (piece != null) {
            WorkpieceCodec.setHeld(loose, piece);
        } else {
            loose.m_41784_().m_128365_("Workpiece", unreadable);
        }
        // Dropped at the block's centre, 0.8 above its base.
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.8,
                f_58858_.m_123343_() + 0.5, loose);
        piece = null;
        unreadable = null;
    }

    // endregion

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmithsTroughBlockEntity be) {
        be.clock++;
        if (be.piece == null) {
            return;
        }
        if (!be.immersed) {
            // lower sets the count to 0, so the tenth server tick after it brings the piece into
            // the water.
            if (++be.lowerTicks >= LOWER_TICKS) {
                be.enterWater();
            }
            return;
        }
        // Recomputed every tick from the piece's current process and the multiplier setting.
        int duration = be.quenchDuration();
        ProcessState next = be.piece.process().copy();
        // Held under past the hard cap, the count stops: the piece is as cold as it gets.
        if (next.quenchTicks < QuenchRules.maxTicks(duration)) {
            next.quenchTicks++;
        }
        for (int i = 0; i < next.heat.length; i++) {
            // Each heat entry is cooled by one tick's step, scaled to this piece's duration.
            next.heat[i] = ThermalRules.quenchCool(next.heat[i], 1, duration);
        }
        be.piece = be.piece.withProcess(next);
        // On every tenth clock tick, steam is sent while the mean heat is above 500, at strength
        // mean / SCALE capped at 1, and the state is fully synced. Other ticks only mark the data
        // changed, so the client sees cooling at most every 10 ticks.
        if (be.clock % 10 == 0) {
            if (ThermalRules.mean(next.heat) > 500 && level instanceof ServerLevel server) {
                StationEffectPacket.send(server, pos, StationEffectPacket.STEAM,
                        Math.min(1F, ThermalRules.mean(next.heat) / (float) ThermalProfile.SCALE));
            }
            be.sync();
        } else {
            be.m_6596_();
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SmithsTroughBlockEntity be) {
        be.clock++;
        // Target is worked out from the synced quench count.
        float target = be.fillFraction();
        // Eases a fifth of the way each tick, so a filled bucket rises instead of jumping.
        be.clientFill = be.clientFill < 0F ? target : be.clientFill + (target - be.clientFill) * 0.2F;
        // The client counts lowering itself so the piece can be drawn moving down; the count stops
        // at LOWER_TICKS until the server's sync sets immersed.
        if (be.piece != null && !be.immersed && be.lowerTicks < LOWER_TICKS) {
            be.lowerTicks++;
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // Leases are released only when f_46443_ is false.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            WorkLeases.onStationGone(f_58857_, f_58858_);
        }
    }

    // region NBT / sync

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Quenches", quenches);
        // An unreadable tag is written back under "Piece", so it is kept across saves.
        if (piece != null) {
            tag.m_128365_("Piece", WorkpieceCodec.save(piece));
        } else if (unreadable != null) {
            tag.m_128365_("Piece", unreadable.m_6426_());
        }
        if (quencher != null) {
            tag.m_128362_("Quencher", quencher);
        }
        tag.m_128379_("Immersed", immersed);
        tag.m_128405_("LowerTicks", lowerTicks);
        tag.m_128356_("Clock", clock);
        tag.m_128405_("Instance", instanceId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Negative saved values are raised to 0, and missing keys read as zero or false.
        quenches = Math.max(0, tag.m_128451_("Quenches"));
        piece = null;
        unreadable = null;
        // Tag type 10 is a compound; anything else under "Piece" leaves the trough empty.
        if (tag.m_128425_("Piece", 10)) {
            piece = WorkpieceCodec.load(tag.m_128469_("Piece"));
            if (piece == null) {
                unreadable = tag.m_128469_("Piece").m_6426_();
            }
        }
        quencher = tag.m_128403_("Quencher") ? tag.m_128342_("Quencher") : null;
        immersed = tag.m_128471_("Immersed");
        lowerTicks = Math.max(0, tag.m_128451_("LowerTicks"));
        clock = Math.max(0L, tag.m_128454_("Clock"));
        // Type 3 is an int tag; without one, the current id is kept.
        if (tag.m_128425_("Instance", 3)) {
            instanceId = tag.m_128451_("Instance");
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag carries every saved field, so the client gets the full state.
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A packet with no tag is read as an empty one, which clears the water, piece and smith on
        // the client.
        m_142466_(tag != null ? tag : new CompoundTag());
    }

    /**
     * Marks the data changed and, when f_46443_ is false, calls m_7260_ with flag 2 using the same
     * block state, so the update packet is sent to the client.
     */
    public void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    // endregion
}
