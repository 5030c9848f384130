// Stand-in for Minecraft 1.20.1's ShearsItem: only the members this mod calls.
package net.minecraft.world.item;

/**
 * Unlike vanilla shears, this adds no mining or durability behavior to Item.
 */
public class ShearsItem extends Item {
    public ShearsItem(Properties properties) {
        super(properties);
    }
}
