// Stand-in for Minecraft 1.20.1's ShieldItem: only the members this mod calls.
package net.minecraft.world.item;

/**
 * Vanilla shields block when used; this stub adds no use behavior.
 */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
