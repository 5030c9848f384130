// Stand-in for Minecraft 1.20.1's Entity: only the members this mod calls. Keeps position, look, box and level.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot;
    private float xRot;
    public float f_19859_;
    public float f_19860_;
    public int f_19797_;
    private boolean shiftKeyDown;
    @Nullable
    private RemovalReason removalReason;
    @Nullable
    private CompoundTag persistentData;
    protected final float width;
    protected final float height;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /** getId */
    public int m_19879_() {
        return id;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** setUUID */
    public void m_20084_(UUID uuid) {
        this.uuid = uuid;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    /** setLevel */
    public void m_284127_(Level level) {
        this.level = level;
    }

    /** getServer */
    @Nullable
    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel sl ? sl.m_7654_() : null;
    }

    /** tick: counts ticks and remembers the last look */
    public void m_8119_() {
        f_19797_++;
        f_19859_ = yRot;
        f_19860_ = xRot;
    }

    // ---------------------------------------------------------------- position and look

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.f_82479_;
    }

    public double m_20186_() {
        return position.f_82480_;
    }

    public double m_20189_() {
        return position.f_82481_;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    /** moveTo: position and look */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z);
        m_146922_(yRot);
        m_146926_(xRot);
        f_19859_ = this.yRot;
        f_19860_ = this.xRot;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.m_274561_(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        // Any value is stored, NaN and infinity included, while Minecraft discards a non-finite
        // yaw.
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        // Pitch is clamped to -90..90 here and non-finite values pass through, while Minecraft's
        // setter stores any finite pitch unclamped and discards non-finite ones.
        this.xRot = Mth.m_14036_(xRot, -90.0F, 90.0F);
    }

    /** setYHeadRot */
    public void m_5616_(float yHeadRot) {
    }

    /** getViewYRot */
    public float m_5675_(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.m_14179_(partialTick, f_19859_, yRot);
    }

    /** getViewXRot */
    public float m_5686_(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.m_14179_(partialTick, f_19860_, xRot);
    }

    /** getViewVector */
    public Vec3 m_20252_(float partialTick) {
        return m_20171_(m_5686_(partialTick), m_5675_(partialTick));
    }

    /** calculateViewVector */
    protected final Vec3 m_20171_(float xRot, float yRot) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        float cy = Mth.m_14089_(yaw);
        float sy = Mth.m_14031_(yaw);
        float cp = Mth.m_14089_(pitch);
        float sp = Mth.m_14031_(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    /** getEyeHeight */
    public float m_20192_() {
        return height * 0.85F;
    }

    /** getEyePosition */
    public final Vec3 m_146892_() {
        return new Vec3(position.f_82479_, position.f_82480_ + m_20192_(), position.f_82481_);
    }

    /** getEyePosition(partialTick) */
    public final Vec3 m_20299_(float partialTick) {
        // partialTick is ignored, so this is always the current eye position, while Minecraft
        // interpolates from the previous tick's position.
        return m_146892_();
    }

    /** getEyeY */
    public final double m_20188_() {
        return position.f_82480_ + m_20192_();
    }

    /** lookAt */
    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? m_146892_() : position;
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        m_146926_(Mth.m_14177_((float) (-(Mth.m_14136_(dy, horizontal) * (180F / Math.PI)))));
        m_146922_(Mth.m_14177_((float) (Mth.m_14136_(dz, dx) * (180F / Math.PI)) - 90.0F));
        m_5616_(m_146908_());
        f_19860_ = m_146909_();
        f_19859_ = m_146908_();
    }

    /** getBoundingBox */
    public final AABB m_20191_() {
        double hw = width / 2.0;
        return new AABB(position.f_82479_ - hw, position.f_82480_, position.f_82481_ - hw,
                position.f_82479_ + hw, position.f_82480_ + height, position.f_82481_ + hw);
    }

    /** distanceToSqr(Vec3) */
    public double m_20238_(Vec3 v) {
        return position.m_82557_(v);
    }

    /** distanceToSqr(x, y, z) */
    public double m_20275_(double x, double y, double z) {
        return position.m_82531_(x, y, z);
    }

    // ---------------------------------------------------------------- state

    /** isAlive */
    public boolean m_6084_() {
        return removalReason == null;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** remove */
    public void m_142687_(RemovalReason reason) {
        this.removalReason = reason;
    }

    /** discard */
    public void m_146870_() {
        m_142687_(RemovalReason.DISCARDED);
    }

    /** isSpectator */
    public boolean m_5833_() {
        return false;
    }

    /** isPassenger */
    public boolean m_20159_() {
        return false;
    }

    /** isSwimming */
    public boolean m_6069_() {
        return false;
    }

    /** isInvisible */
    public boolean m_20145_() {
        return false;
    }

    /** isShiftKeyDown */
    public boolean m_6144_() {
        return shiftKeyDown;
    }

    /** setShiftKeyDown */
    public void m_20260_(boolean down) {
        this.shiftKeyDown = down;
    }

    /** isCrouching */
    public boolean m_6047_() {
        // This follows the shift key, while Minecraft reads the crouching pose, which can differ
        // from the key.
        return shiftKeyDown;
    }

    // ---------------------------------------------------------------- names and messages

    /** getName */
    public Component m_7755_() {
        // The name is always the Java class name here, while Minecraft uses the custom name or the
        // entity type's translated name.
        return Component.m_237113_(getClass().getSimpleName());
    }

    /** getDisplayName */
    public Component m_5446_() {
        return m_7755_();
    }

    /** sendSystemMessage: an entity that is not a player ignores it */
    public void m_213846_(Component message) {
    }

    /** Forge: data mods keep on this entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    public enum RemovalReason {
        DISCARDED
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " at " + position + "]";
    }
}
