// Stand-in for Minecraft 1.20.1's Player: only the members this mod calls. Hands and armor live in the inventory, which
// ticks with the player; Forge's getDigSpeed posts PlayerEvent.BreakSpeed.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    public int f_36078_;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(level, 0.6F, 1.8F);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    /** getInventory */
    public Inventory m_150109_() {
        return inventory;
    }

    /** getAbilities */
    public Abilities m_150110_() {
        return abilities;
    }

    /** getGameProfile */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(gameProfile.getName());
    }

    @Override
    public float m_20192_() {
        return m_6047_() ? 1.27F : 1.62F;
    }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // aiStep: the inventory ticks
        inventory.m_36068_();
    }

    /** Forge's getDigSpeed, which block breaking calls: the held stack's speed, then PlayerEvent.BreakSpeed */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // Only the held stack's speed goes into the event. Forge's getDigSpeed first applies
        // Efficiency, Haste, Mining Fatigue and the slowdowns for being underwater or off the
        // ground.
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, m_21205_().m_41691_(state), pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    /** isSecondaryUseActive */
    public boolean m_36341_() {
        return m_6144_();
    }

    /** mayInteract */
    public boolean m_142265_(Level level, BlockPos pos) {
        return true;
    }

    /** giveExperienceLevels */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        // Only the level changes here. Vanilla also zeroes the progress and total experience when
        // levels fall below 0, and plays a sound every fifth level.
        if (f_36078_ < 0) {
            f_36078_ = 0;
        }
    }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) {
    }

    /** playNotifySound: no sound here */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** addItem */
    public boolean m_36356_(ItemStack stack) {
        return inventory.m_36054_(stack);
    }

    /** drop: throws the stack from the eyes as an item entity */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) {
            return null;
        }
        // Unlike vanilla, the entity gets no throw motion, pickup delay or thrower.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        m_9236_().m_7967_(item);
        return item;
    }
}
