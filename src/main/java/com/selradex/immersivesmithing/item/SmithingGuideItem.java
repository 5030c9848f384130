/*
 * Item that opens the Smithing Guide at chapter 1 when used, handing off to ClientHooks.openGuide
 * on the client side only, and leaving the held stack unchanged on both sides.
 */
package com.selradex.immersivesmithing.item;

import com.selradex.immersivesmithing.client.ClientHooks;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** The Smithing Guide: using it opens the book on the client at the first chapter. */
public class SmithingGuideItem extends Item {
    /** The chapter the book opens at: the first topic. */
    private static final int CHAPTER = 1;

    public SmithingGuideItem(Item.Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only the client's copy of the use opens the book; the server just agrees.
        if (level.m_5776_()) {
            // The nested supplier lets DistExecutor run the call only on the client dist, so
            // ClientHooks is not touched on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHooks.openGuide(CHAPTER));
        }
        // The held stack is returned unchanged; the result's flag comes from the same check as
        // above, so the two sides return different results.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }
}
