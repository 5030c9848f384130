// Stand-in for Minecraft 1.20.1's DiggerItem: a tool that mines the blocks of one block tag faster, and hits.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hitting and mining never wear this tool down, whereas vanilla's hurtEnemy costs 2 durability and
 * mineBlock costs 1.
 */
public class DiggerItem extends TieredItem {
    private final TagKey<Block> mineable;
    private final float speed;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    public DiggerItem(float attackDamage, float attackSpeed, float miningSpeed, TagKey<Block> mineable,
                      Properties properties) {
        super(properties);
        this.mineable = mineable;
        this.speed = miningSpeed;
        this.modifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(SwordItem.ATTACK_DAMAGE_ID, "Tool modifier", attackDamage,
                        AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(SwordItem.ATTACK_SPEED_ID, "Tool modifier", attackSpeed,
                        AttributeModifier.Operation.ADDITION));
    }

    public DiggerItem(Properties properties) {
        this(1.0F, -2.8F, 6.0F, blockTag("mineable/pickaxe"), properties);
    }

    static TagKey<Block> blockTag(String name) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(name));
    }

    /** The mining speed for blocks in this tool's block tag, else 1. */
    @Override
    public float m_8102_(ItemStack stack, BlockState state) {
        Block block = state.m_60734_();
        return ((MappedRegistry<Block>) BuiltInRegistries.f_256975_).holder(block).m_203656_(mineable) ? speed : 1.0F;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        // Attack damage is taken as given, while vanilla adds the tier's damage bonus to it.
        return slot == EquipmentSlot.MAINHAND ? modifiers : super.m_7167_(slot);
    }
}
