// Stand-in for Minecraft 1.20.1's ShovelItem: a digger for the blocks tagged mineable/shovel.
package net.minecraft.world.item;

public class ShovelItem extends DiggerItem {
    public ShovelItem(float attackDamage, float attackSpeed, float miningSpeed, Properties properties) {
        super(attackDamage, attackSpeed, miningSpeed, blockTag("mineable/shovel"), properties);
    }

    /**
     * Vanilla requires a Tier; this stub fixes these values instead.
     */
    public ShovelItem(Properties properties) {
        this(1.5F, -3.0F, 6.0F, properties);
    }
}
