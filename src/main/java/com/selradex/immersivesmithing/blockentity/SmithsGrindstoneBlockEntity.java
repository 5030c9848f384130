/*
 * Keeps one grindstone's held item, efficacy flag and a single-smith contact hold, and carries
 * them between server, client and saved data. Repeated holdContact calls from the smith keep the
 * hold alive. serverTick counts contact ticks, calls GrindstoneActions.contactEffects every fourth
 * tick and finishPass once the configured pass length is reached, and ends the hold when
 * keepalives lapse. sync sends the update tag, which holds the saved fields plus Contact,
 * ContactTicks and Occupied. clientTick uses the synced contact to spin the wheel and advance its
 * own contactTicks.
 */
package com.selradex.immersivesmithing.blockentity;

import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.work.GrindstoneActions;
import com.selradex.immersivesmithing.work.WorkLeases;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Grindstone station's bench bookkeeping: the held item, the
 * kit efficacy, and the contact hold.
 */
public class SmithsGrindstoneBlockEntity extends BlockEntity implements GeoBlockEntity {
    private ItemStack piece = ItemStack.f_41583_;
    private boolean efficacy;
    @Nullable
    private UUID contact;
    /**
     * Held weakly and checked against contact's UUID when read, so contactPlayer returns null
     * rather than a collected player or a player other than the current holder.
     */
    private WeakReference<ServerPlayer> contactPlayer = new WeakReference<>(null);
    private int contactTicks;
    /**
     * Clock value at the last holdContact call, which serverTick compares with clock to detect
     * lapsed keepalives.
     */
    private long lastKeepalive;
    /**
     * Advanced once per tick on both sides and saved, and also returned to GeckoLib as the
     * animation tick.
     */
    private long clock;
    /**
     * Random for each new instance, but replaced on load when a saved Instance value is present.
     */
    private int instanceId = new Random().nextInt();

    /** Client-only wheel state (non-linear: builds toward full speed, settles to rest). */
    public float wheelAngle;
    public float wheelAngleO;
    private float wheelSpeed;

    public SmithsGrindstoneBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SMITHS_GRINDSTONE.get(), pos, state);
    }

    /** Widens the render box around the block and raises its top. */
    @Override
    public net.minecraft.world.phys.AABB getRenderBoundingBox() {
        return new net.minecraft.world.phys.AABB(this.f_58858_).m_82377_(0.25, 0.0, 0.25).m_82363_(0.0, 0.5, 0.0);
    }

    public ItemStack piece() {
        return piece;
    }

    public boolean efficacy() {
        return efficacy;
    }

    @Nullable
    public UUID contact() {
        return contact;
    }

    public int contactTicks() {
        return contactTicks;
    }

    public long clock() {
        return clock;
    }

    public int instanceId() {
        return instanceId;
    }

    /** The pass length in ticks, from the server config. */
    public int passTicks() {
        return ServerConfig.get(ServerConfig.GRINDSTONE_PASS_TICKS);
    }

    /** Places a piece (the station accepts any item). */
    public void setPiece(ItemStack stack) {
        this.piece = stack;
        // Any new piece ends a running hold, so contact ticks never carry over onto a different
        // item.
        stopContact();
        sync();
    }

    public ItemStack takePiece() {
        ItemStack out = this.piece;
        this.piece = ItemStack.f_41583_;
        stopContact();
        sync();
        return out;
    }

    /** Syncs after the held stack was changed in place. */
    public void pieceChanged() {
        sync();
    }

    public void setEfficacy(boolean efficacy) {
        // Returns early when the value is unchanged, so setting the same efficacy again neither
        // ends a hold nor syncs.
        if (this.efficacy == efficacy) {
            return;
        }
        this.efficacy = efficacy;
        stopContact();
        sync();
    }

    /**
     * Starts or keeps alive the contact hold for {@code smith}. Returns false while
     * another smith holds the station. Only starting a hold syncs; keepalives don't.
     */
    public boolean holdContact(ServerPlayer smith) {
        // Refuses a second smith while the UUIDs differ. The same smith falls through and counts
        // as a keepalive.
        if (contact != null && !contact.equals(smith.m_20148_())) {
            return false;
        }
        if (contact == null) {
            contact = smith.m_20148_();
            contactTicks = 0;
            sync();
        }
        // Refreshed on every call, keepalives included, so the weak reference follows the latest
        // player object.
        contactPlayer = new WeakReference<>(smith);
        lastKeepalive = clock;
        return true;
    }

    @Nullable
    public ServerPlayer contactPlayer() {
        ServerPlayer player = contactPlayer.get();
        return player != null && player.m_20148_().equals(contact) ? player : null;
    }

    public void stopContact() {
        // Syncs only when a hold actually ended, so calling this on an idle station sends nothing.
        boolean had = contact != null;
        contact = null;
        contactTicks = 0;
        if (had) {
            sync();
        }
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmithsGrindstoneBlockEntity be) {
        be.clock += 1L;
        if (be.contact == null) {
            return;
        }
        // The hold ends when the piece is gone or keepalives stop for more than 10 ticks.
        if (be.piece.m_41619_() || be.clock - be.lastKeepalive > 10L) {
            be.stopContact();
            return;
        }
        be.contactTicks++;
        // Effects fire on contact ticks 4, 8, 12 and so on.
        if (be.contactTicks % 4 == 0) {
            GrindstoneActions.contactEffects((ServerLevel) level, be);
        }
        // Checked after the effects on every tick. With a pass length of 40, finishPass runs on
        // tick 40 and on any later tick while contactTicks stays at or above it.
        if (be.contactTicks >= be.passTicks()) {
            GrindstoneActions.finishPass((ServerLevel) level, be);
        }
    }

    public static void clientTick(Level level, BlockPos pos, BlockState state, SmithsGrindstoneBlockEntity be) {
        be.clock += 1L;
        be.wheelAngleO = be.wheelAngle;
        float target = be.contact != null ? 24.0F : 0.0F;
        // Closes 15% of the gap to the target each tick: from rest the speed goes 0, 3.6, 6.66 and
        // approaches 24 degrees per tick. With no contact it decays the same way toward 0.
        be.wheelSpeed += (target - be.wheelSpeed) * 0.15F;
        be.wheelAngle = (be.wheelAngle + be.wheelSpeed) % 360.0F;
        if (be.contact != null) {
            // Counts locally between syncs, because serverTick does not sync on each increment.
            be.contactTicks++;
        }
    }

    public void dropContents() {
        if (this.f_58857_ == null || this.piece.m_41619_()) {
            return;
        }
        // Spawns the piece at the block's centre, 0.8 above its base, then clears the field
        // without calling sync.
        Containers.m_18992_(this.f_58857_, this.f_58858_.m_123341_() + 0.5D, this.f_58858_.m_123342_() + 0.8D,
                this.f_58858_.m_123343_() + 0.5D, this.piece);
        this.piece = ItemStack.f_41583_;
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Reports this position to WorkLeases only on the side where f_46443_ is false.
            WorkLeases.onStationGone(this.f_58857_, this.f_58858_);
        }
    }

    // region NBT / sync

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Contact and ContactTicks are not written here, so a load from saved data finds no
        // Contact key and starts with no hold.
        if (!this.piece.m_41619_()) {
            tag.m_128365_("Piece", this.piece.m_41739_(new CompoundTag()));
        }
        tag.m_128379_("Efficacy", this.efficacy);
        tag.m_128356_("Clock", this.clock);
        tag.m_128405_("Instance", this.instanceId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Tag types 10 and 3 are checked, so a missing or wrongly typed key leaves piece empty and
        // instanceId unchanged.
        this.piece = tag.m_128425_("Piece", 10) ? ItemStack.m_41712_(tag.m_128469_("Piece")) : ItemStack.f_41583_;
        this.efficacy = tag.m_128471_("Efficacy");
        // Clamps a negative saved clock to 0.
        this.clock = Math.max(0L, tag.m_128454_("Clock"));
        if (tag.m_128425_("Instance", 3)) {
            this.instanceId = tag.m_128451_("Instance");
        }
        // A tag without Contact clears the hold, which is how a sync that ends contact reaches the
        // client.
        this.contact = tag.m_128403_("Contact") ? tag.m_128342_("Contact") : null;
        this.contactTicks = tag.m_128451_("ContactTicks");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        // Adds the hold fields that m_183515_ omits, so clientTick knows whether a smith holds the
        // station and what count to continue from.
        if (this.contact != null) {
            tag.m_128362_("Contact", this.contact);
        }
        tag.m_128405_("ContactTicks", this.contactTicks);
        tag.m_128379_("Occupied", !this.piece.m_41619_());
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        // A null payload is read as an empty tag, which resets piece, efficacy, clock, contact and
        // contactTicks to their defaults.
        m_142466_(tag != null ? tag : new CompoundTag());
    }

    public void sync() {
        m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            // Passes the same state as both old and new, and runs only on the side where f_46443_
            // is false.
            this.f_58857_.m_7260_(this.f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    // endregion

    // region GeckoLib

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller never plays; the wheel turns from wheelAngle instead.
        controllers.add(new AnimationController<>(this, "presentation", 0, state -> PlayState.STOP));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }

    @Override
    public double getTick(Object blockEntity) {
        // Returns the saved clock, so animation time continues across reloads rather than
        // restarting.
        return this.clock;
    }

    // endregion
}
