/*
 * Keeps the anvil's state: one workpiece, or the raw saved tag of one that could not be decoded,
 * plus one finished output with how to show it, and a tick clock that both sides advance. Heat is
 * not ticked as a live value. A laid-down piece records the clock tick it arrived at, currentHeat
 * reads the heat through ProcessState.heatAt, and takeWorkpiece bakes it back into a held state.
 * Every change goes through sync(), which marks the data for saving and, on the server, sends a
 * block update. The full save tag doubles as the client update tag.
 */
package com.selradex.immersivesmithing.blockentity;

import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.work.ProcessState;
import com.selradex.immersivesmithing.work.ThermalRules;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.workpiece.WorkpieceCodec;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The anvil's bench: the piece being shaped, cooling against the anvil's clock, and the finished
 * output waiting to be collected.
 */
public class SmithsAnvilBlockEntity extends BlockEntity {
    @Nullable
    private WorkpieceData workpiece;
    /** A saved piece that could not be read; kept so it is not lost. */
    @Nullable
    private CompoundTag unreadable;
    private ItemStack output = ItemStack.f_41583_;
    @Nullable
    private ResourceLocation outputVisual;
    private boolean outputFlipped;
    /**
     * Counts this block entity's ticks rather than world time; it is saved and restored so heat
     * timing carries across reloads.
     */
    private long clock;
    /**
     * A random value for each new instance, replaced by the saved one on load, so it stays fixed
     * across saves.
     */
    private int instanceId = new Random().nextInt();

    public SmithsAnvilBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMITHS_ANVIL.get(), pos, state);
    }

    public long clock() {
        return clock;
    }

    public int instanceId() {
        return instanceId;
    }

    /** Per-zone heat of the piece now: it cools from the tick it was laid down. */
    public int[] currentHeat() {
        // With no readable piece, the result is an all-zero array of ThermalRules.ZONES entries.
        return workpiece == null ? new int[ThermalRules.ZONES] : workpiece.process().heatAt(clock, 1.0);
    }

    @Nullable
    public WorkpieceData workpiece() {
        return workpiece;
    }

    /** Lays a piece down; a held piece starts cooling at the anvil's clock. */
    public void setWorkpiece(@Nullable WorkpieceData piece) {
        // Only a piece whose heatTick is the ITEM_HELD marker is restamped, on a copied process,
        // so the caller's piece is left unchanged. Any other heatTick is kept, and a stored
        // unreadable tag is discarded.
        if (piece != null && piece.process().heatTick == ProcessState.ITEM_HELD) {
            ProcessState process = piece.process().copy();
            process.heatTick = clock;
            piece = piece.withProcess(process);
        }
        this.workpiece = piece;
        this.unreadable = null;
        sync();
    }

    /** Stores a changed state of the piece already here, keeping its heat base. */
    public void replaceWorkpiece(WorkpieceData piece) {
        // Unlike setWorkpiece, this neither restamps heatTick nor clears a stored unreadable tag.
        this.workpiece = piece;
        sync();
    }

    /** Takes the piece off, its heat settled at the anvil's clock. */
    @Nullable
    public WorkpieceData takeWorkpiece() {
        WorkpieceData piece = workpiece;
        if (piece == null) {
            return null;
        }
        // The process is copied before bake, so the stored instance is not altered; the ITEM_HELD
        // passed to bake is the marker setWorkpiece looks for.
        ProcessState settled = piece.process().copy();
        settled.bake(clock, ProcessState.ITEM_HELD);
        workpiece = null;
        sync();
        return piece.withProcess(settled);
    }

    public boolean hasWorkpiece() {
        // An unreadable tag counts as a piece, so the anvil is not treated as free while one is
        // stored.
        return workpiece != null || unreadable != null;
    }

    public boolean hasUnreadablePiece() {
        return workpiece == null && unreadable != null;
    }

    public boolean isOccupied() {
        return hasWorkpiece() || hasOutput();
    }

    /** Another player holds this station's lease. */
    public boolean isLockedFor(UUID player) {
        // Always false before the level is set.
        return f_58857_ != null && WorkLeases.heldByOther(f_58857_, f_58858_, player);
    }

    public boolean hasOutput() {
        return !output.m_41619_();
    }

    public ItemStack output() {
        return output;
    }

    @Nullable
    public ResourceLocation outputVisual() {
        return outputVisual;
    }

    public boolean outputFlipped() {
        return outputFlipped;
    }

    public void setOutput(ItemStack stack, @Nullable ResourceLocation visual, boolean flipped) {
        // The stack is stored as given, not copied.
        this.output = stack;
        this.outputVisual = visual;
        this.outputFlipped = flipped;
        sync();
    }

    public ItemStack takeOutput() {
        ItemStack out = output;
        output = ItemStack.f_41583_;
        outputVisual = null;
        outputFlipped = false;
        sync();
        return out;
    }

    /** Drops the piece (as a hot workpiece) and any output where the anvil stood. */
    public void dropWorkpiece() {
        // Without a level, nothing drops and the state is kept.
        if (f_58857_ == null) {
            return;
        }
        if (workpiece != null || unreadable != null) {
            // A readable piece goes through takeWorkpiece, so its heat is settled before it is
            // written. An unreadable tag is written under the same Workpiece key it was loaded
            // from.
            ItemStack loose = new ItemStack(ModItems.HOT_WORKPIECE.get());
            if (workpiece != null) {
                WorkpieceData settled = takeWorkpiece();
                WorkpieceCodec.setHeld(loose, settled);
            } else {
                loose.m_41784_().m_128365_("Workpiece", unreadable);
            }
            drop(loose);
        }
        if (hasOutput()) {
            drop(output);
        }
        // Fields are cleared here directly, without calling sync().
        workpiece = null;
        unreadable = null;
        output = ItemStack.f_41583_;
    }

    private void drop(ItemStack stack) {
        // Drops are centred on the block's x and z, one block above its base.
        Containers.m_18992_(f_58857_, f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 1.0,
                f_58858_.m_123343_() + 0.5, stack);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmithsAnvilBlockEntity be) {
        // Both sides advance the clock once per tick, so the client's heat display keeps moving
        // between updates; each update replaces the client clock with the server's.
        be.clock++;
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SmithsAnvilBlockEntity be) {
        be.clock++;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // On the server, an unloading chunk releases any lease on this station, as block removal
        // does.
        if (f_58857_ != null && !f_58857_.f_46443_) {
            WorkLeases.onStationGone(f_58857_, f_58858_);
        }
    }

    // region NBT / sync

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (workpiece != null) {
            tag.m_128365_("Workpiece", WorkpieceCodec.save(workpiece));
        } else if (unreadable != null) {
            // The unreadable tag is written back as it was loaded, so it survives repeated saves.
            tag.m_128365_("Workpiece", unreadable.m_6426_());
        }
        if (!output.m_41619_()) {
            tag.m_128365_("Output", output.m_41739_(new CompoundTag()));
            // The visual and flip are written only alongside an output, and load reads them back
            // as null and false otherwise.
            if (outputVisual != null) {
                tag.m_128359_("OutputVisual", outputVisual.toString());
            }
            tag.m_128379_("OutputFlipped", outputFlipped);
        }
        tag.m_128356_("Clock", clock);
        tag.m_128405_("Instance", instanceId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        workpiece = null;
        unreadable = null;
        if (tag.m_128425_("Workpiece", 10)) {
            // When WorkpieceCodec.load returns null, the saved tag is kept raw in unreadable
            // instead.
            workpiece = WorkpieceCodec.load(tag.m_128469_("Workpiece"));
            if (workpiece == null) {
                unreadable = tag.m_128469_("Workpiece").m_6426_();
            }
        }
        output = tag.m_128425_("Output", 10) ? ItemStack.m_41712_(tag.m_128469_("Output")) : ItemStack.f_41583_;
        outputVisual = tag.m_128425_("OutputVisual", 8) ? ResourceLocation.m_135820_(tag.m_128461_("OutputVisual")) : null;
        outputFlipped = tag.m_128471_("OutputFlipped");
        // A negative saved clock is raised to 0.
        clock = Math.max(0L, tag.m_128454_("Clock"));
        // The instance id changes only when the tag holds one; otherwise the value chosen at
        // construction stays.
        if (tag.m_128425_("Instance", 3)) {
            instanceId = tag.m_128451_("Instance");
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries the full save data, so the client sees the piece, the output and
        // the clock.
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
        // A packet without a tag loads an empty one. That clears the piece and output, resets the
        // visual and flip, and sets the clock to 0, while instanceId stays unchanged.
        m_142466_(tag != null ? tag : new CompoundTag());
    }

    public void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            // The same state is passed as old and new, so nothing in the world changes; the call
            // only makes clients receive the new data.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    // endregion
}
