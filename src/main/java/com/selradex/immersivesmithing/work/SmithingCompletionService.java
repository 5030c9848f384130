/*
 * Builds the result item for a finished workpiece in one pass. It settles the forge and anvil
 * scores and wraps them with the fault flag in a QualityData. It applies that quality to the stack
 * obtained from the piece's target, then records recycling units and stamps the smith's mark. Only
 * after that does it post ItemSmithedEvent and award advancements by quality label, so listeners
 * see the stack with all of these applied.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.advancement.ModAdvancements;
import com.selradex.immersivesmithing.api.event.ItemSmithedEvent;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.material.RecyclingData;
import com.selradex.immersivesmithing.quality.MakersMark;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.quality.SmithingQuality;
import com.selradex.immersivesmithing.workpiece.WorkpieceData;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;

/**
 * Turns a finished workpiece into its result item: applies quality, records
 * recycling data, stamps the maker's mark, posts {@link ItemSmithedEvent},
 * optionally fires the vanilla crafting event and awards advancements.
 */
public final class SmithingCompletionService {

    /** Stamp, sign and announce a finished item. Returns the completed stack. */
    public static ItemStack complete(ServerPlayer smith, WorkpieceData piece, BlockPos completionPos,
                                     ItemSmithedEvent.Station station) {
        ProcessState p = piece.process();
        // A stored score of zero or more is reused as is; a negative stored score makes it
        // recompute from the process state with the configured heat weight.
        int forge = piece.forgeScore() >= 0 ? piece.forgeScore()
                : WorkQuality.forgeScore(p, 0, ServerConfig.get(ServerConfig.WORK_HEAT_WEIGHT));
        int anvil = piece.anvilScore() >= 0 ? piece.anvilScore() : WorkQuality.anvilScore(p, 0);
        // The item counts as faulty if the piece is flagged or its process burnt.
        boolean faulty = piece.faulty() || p.burnt;
        QualityData quality = new QualityData(forge, anvil, faulty);

        ItemStack result = piece.target().m_41777_();
        quality.apply(result);
        result.m_41678_(smith.m_9236_(), smith, result.m_41613_());
        // The per-item share uses integer division by a divisor of at least 1: 9 recoverable units
        // over a value of 2 records 4, and over a value of 0 records all 9.
        RecyclingData.record(result, piece.family(), piece.recoverableUnits() / Math.max(1, result.m_41613_()));
        MakersMark.stamp(result, smith);

        // The event's trough position falls back to the completion position when the process
        // recorded no quench position.
        BlockPos trough = p.quenchPos != null ? p.quenchPos : completionPos;
        MinecraftForge.EVENT_BUS.post(new ItemSmithedEvent(smith, result, quality, piece.recipeId(),
                piece.family(), piece.metalUnits(), trough, completionPos, station));

        if (ServerConfig.get(ServerConfig.FIRE_VANILLA_CRAFT_EVENT)) {
            ForgeEventFactory.firePlayerCraftingEvent(smith, result, new SimpleContainer(1));
        }
        SmithingQuality label = quality.quality();
        if (label == SmithingQuality.FAULTY) {
            ModAdvancements.award(smith, "thatll_buff_out");
        }
        // A MASTERWORK label earns both fine_work and master_smith.
        if (label == SmithingQuality.FINE || label == SmithingQuality.MASTERWORK) {
            ModAdvancements.award(smith, "fine_work");
        }
        if (label == SmithingQuality.MASTERWORK) {
            ModAdvancements.award(smith, "master_smith");
        }
        return result;
    }

    private SmithingCompletionService() {
    }
}
