// Stand-in for Minecraft 1.20.1's SwordItem: a weapon whose main-hand modifiers add attack damage and speed.
package net.minecraft.world.item;

import java.util.UUID;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class SwordItem extends TieredItem {
    /** The ids of an item's own main-hand damage and speed modifiers. */
    public static final UUID ATTACK_DAMAGE_ID = UUID.nameUUIDFromBytes("stand-in:attack_damage".getBytes());
    public static final UUID ATTACK_SPEED_ID = UUID.nameUUIDFromBytes("stand-in:attack_speed".getBytes());

    private final Multimap<Attribute, AttributeModifier> modifiers;

    /** {@code attackDamage} is added to the base damage; {@code attackSpeed} to the base speed (e.g. -2.4). */
    public SwordItem(float attackDamage, float attackSpeed, Properties properties) {
        super(properties);
        this.modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(ATTACK_DAMAGE_ID, "Weapon modifier", attackDamage,
                        AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(ATTACK_SPEED_ID, "Weapon modifier", attackSpeed,
                        AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
