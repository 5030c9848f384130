// Stand-in for Minecraft 1.20.1's Attributes: only the vanilla attributes this mod names.
package net.minecraft.world.entity.ai.attributes;

/**
 * Only four attributes, each a plain Attribute with no default value or range, unlike vanilla's
 * ranged attributes.
 */
public final class Attributes {
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage");
    public static final Attribute f_22284_ = new Attribute("attribute.name.generic.armor");
    public static final Attribute f_22285_ = new Attribute("attribute.name.generic.armor_toughness");
    public static final Attribute f_22283_ = new Attribute("attribute.name.generic.attack_speed");

    private Attributes() {
    }
}
