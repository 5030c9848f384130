// Stand-in for Minecraft 1.20.1's AxeItem: a digger for the blocks tagged mineable/axe.
package net.minecraft.world.item;

/**
 * No log stripping on use, unlike vanilla's useOn.
 */
public class AxeItem extends DiggerItem {
    public AxeItem(float attackDamage, float attackSpeed, float miningSpeed, Properties properties) {
        super(attackDamage, attackSpeed, miningSpeed, blockTag("mineable/axe"), properties);
    }

    public AxeItem(Properties properties) {
        this(6.0F, -3.1F, 6.0F, properties);
    }
}
