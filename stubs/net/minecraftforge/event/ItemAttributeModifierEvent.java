// Stand-in for Forge 47's ItemAttributeModifierEvent: the attribute modifiers an item stack gives in one slot,
// which listeners may add to or remove from.
package net.minecraftforge.event;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final Multimap<Attribute, AttributeModifier> unmodifiableModifiers;
    private Multimap<Attribute, AttributeModifier> modifiableModifiers;

    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slotType,
                                      Multimap<Attribute, AttributeModifier> modifiers) {
        // The slot is dropped, while Forge's event keeps it for getSlotType.
        this.stack = stack;
        this.modifiableModifiers = LinkedHashMultimap.create(modifiers);
        this.unmodifiableModifiers = Multimaps.unmodifiableMultimap(modifiableModifiers);
    }

    /** The modifiers as they are now (a read-only view). */
    public Multimap<Attribute, AttributeModifier> getModifiers() {
        return unmodifiableModifiers;
    }

    public boolean addModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiableModifiers.put(attribute, modifier);
    }

    public boolean removeModifier(Attribute attribute, AttributeModifier modifier) {
        return modifiableModifiers.remove(attribute, modifier);
    }

    public ItemStack getItemStack() {
        return stack;
    }
}
