// Stand-in for Minecraft 1.20.1's BowItem: only the members this mod calls.
package net.minecraft.world.item;

public class BowItem extends ProjectileWeaponItem {
    public BowItem(Properties properties) {
        super(properties);
    }
}
