// Stand-in for Minecraft 1.20.1's PickaxeItem: a digger for the blocks tagged mineable/pickaxe.
package net.minecraft.world.item;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(float attackDamage, float attackSpeed, float miningSpeed, Properties properties) {
        super(attackDamage, attackSpeed, miningSpeed, blockTag("mineable/pickaxe"), properties);
    }

    /**
     * Vanilla requires a Tier; this stub fixes these values instead.
     */
    public PickaxeItem(Properties properties) {
        this(1.0F, -2.8F, 6.0F, properties);
    }
}
