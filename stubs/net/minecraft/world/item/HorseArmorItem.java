// Stand-in for Minecraft 1.20.1's HorseArmorItem: only the members this mod calls.
package net.minecraft.world.item;

public class HorseArmorItem extends Item {
    public HorseArmorItem(Properties properties) {
        super(properties);
    }
}
