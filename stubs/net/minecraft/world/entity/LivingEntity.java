// Stand-in for Minecraft 1.20.1's LivingEntity: only the members this mod calls. Keeps hands, armor and health; on the
// server its tick posts LivingEquipmentChangeEvent for each slot whose stack changed since the last tick.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20885_;
    public int f_20916_;
    public int f_20917_;
    /** swingingArm: the hand of the last swing, null before any */
    public InteractionHand f_20912_;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held at the last tick's look (a copy). */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(Level level, float width, float height) {
        super(level, width, height);
    }

    /** getEquipmentSlotForItem */
    public static EquipmentSlot m_147233_(ItemStack stack) {
        // Only armor picks a slot here; in Minecraft, shields go to the off hand and other
        // equipable items such as elytra and heads go to their own slot.
        return stack.m_41720_() instanceof ArmorItem armor ? armor.m_40402_() : EquipmentSlot.MAINHAND;
    }

    /** getItemBySlot */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.f_41583_);
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** getItemInHand */
    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_6844_(EquipmentSlot.MAINHAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_6844_(EquipmentSlot.OFFHAND);
    }

    /** broadcastBreakEvent: the break animation, nothing to do here */
    public void m_21190_(InteractionHand hand) {
    }

    /** getMainArm */
    public HumanoidArm m_5737_() {
        // Every living entity is right-handed here, while Minecraft reads the player's option and
        // lets mobs be left-handed.
        return HumanoidArm.RIGHT;
    }

    /** isFallFlying */
    public boolean m_21255_() {
        return false;
    }

    /** isSleeping */
    public boolean m_5803_() {
        return false;
    }

    @Override
    public void m_5616_(float yHeadRot) {
        this.f_20885_ = yHeadRot;
    }

    @Override
    public void m_146922_(float yRot) {
        super.m_146922_(yRot);
        this.f_20883_ = yRot;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        if (!m_9236_().f_46443_) {
            // detectEquipmentUpdates: a stack that no longer matches the last one seen (damage included) is a change
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
                ItemStack now = m_6844_(slot);
                if (!ItemStack.m_41728_(now, last)) {
                    MinecraftForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
                    lastEquipment.put(slot, now.m_41777_());
                }
            }
        }
    }
}
