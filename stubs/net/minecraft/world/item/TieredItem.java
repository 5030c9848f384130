// Stand-in for Minecraft 1.20.1's TieredItem: a tool or weapon of some material tier.
package net.minecraft.world.item;

/**
 * Vanilla takes a Tier for repair and enchantability; this stub has none.
 */
public class TieredItem extends Item {
    public TieredItem(Properties properties) {
        super(properties);
    }
}
