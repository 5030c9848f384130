// Stand-in for Forge 47's ForgeHooks: only the hooks this mod calls.
package net.minecraftforge.common;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class ForgeHooks {
    private ForgeHooks() {
    }

    /** The furnace burn time of a stack in ticks: the vanilla fuels this mod's stations meet, 0 for anything else. */
    public static int getBurnTime(net.minecraft.world.item.ItemStack stack,
                                  @org.jetbrains.annotations.Nullable net.minecraft.world.item.crafting.RecipeType<?> type) {
        if (stack.m_41619_()) {
            return 0;
        }
        // The type argument is ignored and only these three items and two tags burn, unlike Forge,
        // which asks the item, then the vanilla fuel table, then posts FurnaceFuelBurnTimeEvent.
        net.minecraft.world.item.Item item = stack.m_41720_();
        if (item == net.minecraft.world.item.Items.f_42413_) {
            return 1600;
        }
        if (item == net.minecraft.world.item.Items.f_42448_) {
            return 20000;
        }
        if (item == net.minecraft.world.item.Items.f_42398_) {
            return 100;
        }
        return stack.m_204117_(net.minecraft.tags.ItemTags.f_13168_) || stack.m_204117_(net.minecraft.tags.ItemTags.f_13182_) ? 300 : 0;
    }

    /** Posts a RightClickBlock on the game bus and returns it, so the caller can read cancel and use results. */
    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos,
                                                                       BlockHitResult hitVec) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec);
        MinecraftForge.EVENT_BUS.post(event);
        return event;
    }
}
