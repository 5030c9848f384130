// Stand-in for Minecraft 1.20.1's TridentItem: only the members this mod calls.
package net.minecraft.world.item;

/**
 * Unlike vanilla, this stub adds no throwing or attack modifiers.
 */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
