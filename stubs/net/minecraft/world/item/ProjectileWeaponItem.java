// Stand-in for Minecraft 1.20.1's ProjectileWeaponItem: only the members this mod calls.
package net.minecraft.world.item;

/**
 * Vanilla also declares abstract projectile and range methods; this stub declares neither.
 */
public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
