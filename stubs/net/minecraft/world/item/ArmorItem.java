// Stand-in for Minecraft 1.20.1's ArmorItem: a piece of armour worn in one equipment slot, giving armour points.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorItem extends Item {
    public enum Type {
        /**
         * Only two of vanilla's four types, since LEGGINGS and BOOTS are absent.
         */
        HELMET(EquipmentSlot.HEAD), CHESTPLATE(EquipmentSlot.CHEST);

        private final EquipmentSlot slot;

        Type(EquipmentSlot slot) {
            this.slot = slot;
        }

        public EquipmentSlot slot() {
            return slot;
        }
    }

    private final Type type;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    /** Armour giving {@code defense} armour points and {@code toughness} toughness in its slot. */
    public ArmorItem(Type type, int defense, float toughness, Properties properties) {
        super(properties);
        this.type = type;
        // A UUID derived from the type name, not vanilla's fixed UUID for each armour type, so the
        // modifier ids differ from the game's.
        UUID id = UUID.nameUUIDFromBytes(("stand-in:armor_" + type.name()).getBytes());
        ImmutableMultimap.Builder<Attribute, AttributeModifier> b = ImmutableMultimap.builder();
        b.put(Attributes.f_22284_, new AttributeModifier(id, "Armor modifier", defense, AttributeModifier.Operation.ADDITION));
        if (toughness > 0) {
            b.put(Attributes.f_22285_, new AttributeModifier(id, "Armor toughness", toughness,
                    AttributeModifier.Operation.ADDITION));
        }
        this.modifiers = b.build();
    }

    public ArmorItem(Type type, Properties properties) {
        this(type, 0, 0, properties);
    }

    public EquipmentSlot m_40402_() {
        return type.slot();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == type.slot() ? modifiers : super.m_7167_(slot);
    }
}
