/*
 * Builds, on the server, the two level costs a smith's grindstone at a position would charge for a
 * piece. The costs are packaged with the dimension, position and item so that matches() can later
 * tell whether the preview still applies. forPlayer rejects the request early on config, distance
 * and block checks. It then scores the piece through its QualityData and
 * SmithsGrindstoneBlock.levelCost.
 */
package com.selradex.immersivesmithing.quality;

import com.selradex.immersivesmithing.block.SmithsGrindstoneBlock;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Server-computed level costs for the piece on a smith's grindstone, or the player's main-hand
 * item when the grindstone holds none.
 */
public record GrindstonePreview(ResourceLocation dimension, BlockPos pos, ItemStack piece,
                                int durabilityCost, int efficacyCost) {

    public static Optional<GrindstonePreview> forPlayer(ServerPlayer player, BlockPos pos) {
        final double range = ServerConfig.get(ServerConfig.MAX_STATION_DISTANCE);
        // The value measured from the block centre (each coordinate offset by .5) is compared with
        // range * range; with a range of 6 the limit is 36.
        if (!ServerConfig.get(ServerConfig.ENABLE_SMITH_GRINDSTONE) || !player.m_6084_()
                || player.m_20275_(pos.m_123341_() + .5, pos.m_123342_() + .5,
                pos.m_123343_() + .5) > range * range || !player.m_284548_().m_46805_(pos)
                || !(player.m_284548_().m_8055_(pos).m_60734_() instanceof SmithsGrindstoneBlock)) {
            return Optional.empty();
        }

        final ItemStack piece = player.m_284548_().m_7702_(pos)
                instanceof SmithsGrindstoneBlockEntity grindstone && !grindstone.piece().m_41619_()
                ? grindstone.piece() : player.m_21205_();
        QualityData quality = QualityData.get(piece).orElse(null);
        // A stack without stored quality that can still carry quality is priced as neutral, with
        // both scores at 50.
        if (quality == null && QualityEligibility.canCarryQuality(piece)) {
            quality = QualityEligibility.neutral();
        }
        // Faulty pieces, and stacks that cannot carry quality, produce no preview.
        if (quality == null || quality.faulty()) {
            return Optional.empty();
        }
        // The durability cost comes from the forge score and the efficacy cost from the anvil
        // score.
        return Optional.of(new GrindstonePreview(player.m_9236_().m_46472_().m_135782_(),
                pos.m_7949_(), piece.m_41777_(),
                SmithsGrindstoneBlock.levelCost(player, piece, quality.forgeScore()),
                SmithsGrindstoneBlock.levelCost(player, piece, quality.anvilScore())));
    }

    public boolean matches(ResourceLocation key, BlockPos current, ItemStack held) {
        // Returns true only when the dimension, the position and the item all agree with the
        // stored values.
        return dimension.equals(key) && pos.equals(current) && ItemStack.m_41728_(piece, held);
    }
}
