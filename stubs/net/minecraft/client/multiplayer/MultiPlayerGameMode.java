// Stand-in for Minecraft 1.20.1's MultiPlayerGameMode: the client's side of player actions.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    /** Pick an inventory slot into the hand: it swaps with the selected hotbar slot. */
    public void m_105206_(int slot) {
        // Swaps the slots on the client here, while Minecraft's MultiPlayerGameMode only sends a
        // pick-item packet and leaves the swap to the server.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) {
            return;
        }
        Inventory inventory = player.m_150109_();
        int selected = inventory.f_35977_;
        if (slot == selected || slot < 0 || slot >= inventory.f_35974_.size()) {
            return;
        }
        ItemStack held = inventory.f_35974_.get(selected);
        inventory.f_35974_.set(selected, inventory.f_35974_.get(slot));
        inventory.f_35974_.set(slot, held);
    }
}
