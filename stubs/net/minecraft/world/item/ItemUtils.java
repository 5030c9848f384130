// Stand-in for Minecraft 1.20.1's ItemUtils: only the members this mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    /**
     * Trades one of {@code held} for {@code result} (a filled or emptied bucket): a creative player keeps the held
     * stack and the result goes to the inventory; otherwise one held item is used up and the result replaces it, or
     * goes to the inventory if more held items remain (here it is lost when the inventory is full).
     */
    public static ItemStack m_41813_(ItemStack held, Player player, ItemStack result) {
        if (player.m_150110_().f_35937_) {
            // Vanilla adds the result here only when the inventory lacks a matching item; this
            // stub always adds it.
            player.m_150109_().m_36054_(result);
            return held;
        }
        held.m_41774_(1);
        if (held.m_41619_()) {
            return result;
        }
        player.m_150109_().m_36054_(result);
        return held;
    }

    private ItemUtils() {
    }
}
