// Stand-in for Forge 47's LivingEquipmentChangeEvent: what a living entity wears or holds in a slot changed.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public class LivingEquipmentChangeEvent extends LivingEvent {
    private final ItemStack to;

    public LivingEquipmentChangeEvent(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to) {
        super(entity);
        // Slot and from are dropped, while Forge's event gives getSlot and getFrom.
        this.to = to;
    }

    public ItemStack getTo() {
        return to;
    }
}
