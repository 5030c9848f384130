/*
 * Server-side handlers for the smith's grindstone, all acting on the block entity's single piece,
 * its efficacy/durability aspect flag and the UUID of the player in contact. use() sends a click
 * to place, take or hold. hold() starts or continues contact after checking the score and, for a
 * new contact, the player's levels. finishPass() re-reads everything at the end of a pass, charges
 * the re-quoted level cost and raises the selected score by the configured step, capped at 100.
 * quote() reports the step and cost that the next pass would give.
 */
package com.selradex.immersivesmithing.work;

import com.selradex.immersivesmithing.block.SmithsGrindstoneBlock;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.quality.QualityEligibility;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.util.Feedback;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side smith's grindstone actions.
 */
public final class GrindstoneActions {

    /**
     * An empty stone with an empty hand shows help, and an empty stone with an item places it. An
     * occupied stone with an item in hand refuses; an occupied stone with an empty hand takes the
     * piece or holds the wheel.
     */
    public static void use(ServerPlayer player, SmithsGrindstoneBlockEntity stone,
                           InteractionHand hand, ItemStack held) {
        // The config switch is checked first, so a disabled grindstone ignores every other state.
        if (!ServerConfig.get(ServerConfig.ENABLE_SMITH_GRINDSTONE)) {
            Feedback.fail(player, "grindstone_disabled");
            return;
        }

        if (stone.piece().m_41619_()) {
            if (held.m_41619_()) {
                Feedback.info(player, "grindstone_help");
            } else {
                place(player, stone, hand);
            }
            return;
        }
        if (!held.m_41619_()) {
            Feedback.fail(player, "grindstone_occupied");
            return;
        }
        // Secondary use takes the piece back; otherwise hold the wheel.
        if (player.m_36341_()) {
            take(player, stone);
        } else {
            hold(player, stone);
        }
    }

    /**
     * Places one item only if it has quality or can carry it, is not faulty, and a grindstone
     * lease is granted.
     */
    public static void place(ServerPlayer player, SmithsGrindstoneBlockEntity stone, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        QualityData quality = quality(held);
        if (quality == null) {
            Feedback.info(player, "grindstone_help");
            return;
        }
        if (quality.faulty()) {
            Feedback.fail(player, "grindstone_faulty");
            return;
        }
        // A refused lease stops here, before the hand stack is changed.
        if (WorkLeases.acquire(player, stone.m_58899_(), WorkLeases.Station.GRINDSTONE, false) == null) {
            return;
        }
        stone.setPiece(held.m_41620_(1));
        player.m_9236_().m_5594_(null, stone.m_58899_(), ModSounds.TONGS_GRAB.get(),
                SoundSource.BLOCKS, 0.6F, 1.3F);
        WorkEvents.send(player.m_284548_(), stone.m_58899_(),
                WorkEvents.PLACE, player, hand, 0, StationLayout.GRINDSTONE_REST, 1.0F, 0);
        // Quotes at once so the player sees the step and cost for the newly placed piece.
        quote(player, stone);
    }

    /**
     * Anyone may take the piece while no one is in contact; during contact only the contact player
     * may.
     */
    public static void take(ServerPlayer player, SmithsGrindstoneBlockEntity stone) {
        if (stone.piece().m_41619_()) {
            Feedback.fail(player, "grindstone_help");
            return;
        }
        if (stone.contact() != null && !stone.contact().equals(player.m_20148_())) {
            Feedback.fail(player, "station_in_use");
            return;
        }
        // The Forge helper drops the stack at the player when the inventory has no room.
        ItemHandlerHelper.giveItemToPlayer(player, stone.takePiece());
        WorkEvents.send(player.m_284548_(), stone.m_58899_(),
                WorkEvents.TAKE, player, WorkEvents.freeHand(player), 0,
                StationLayout.GRINDSTONE_REST, 1.0F, 0);
    }

    /**
     * Switches which score passes will raise; a new quote is sent only when a piece is present.
     */
    public static void aspect(ServerPlayer player, SmithsGrindstoneBlockEntity stone, boolean efficacy) {
        stone.setEfficacy(efficacy);
        if (!stone.piece().m_41619_()) {
            quote(player, stone);
        }
    }

    /**
     * Hold the wheel: each completed pass raises the score of the selected
     * aspect.
     */
    public static void hold(ServerPlayer player, SmithsGrindstoneBlockEntity stone) {
        // Checked again because hold can be reached without going through use.
        if (!ServerConfig.get(ServerConfig.ENABLE_SMITH_GRINDSTONE)) {
            Feedback.fail(player, "grindstone_disabled");
            return;
        }
        ItemStack piece = stone.piece();
        QualityData quality = quality(piece);
        if (quality == null) {
            Feedback.fail(player, "grindstone_help");
            return;
        }
        if (quality.faulty()) {
            Feedback.fail(player, "grindstone_faulty");
            return;
        }
        // Efficacy works the anvil score and durability works the forge score.
        int score = stone.efficacy() ? quality.anvilScore() : quality.forgeScore();
        if (score >= 100) {
            Feedback.fail(player, "grindstone_maxed", aspectName(stone.efficacy()));
            return;
        }

        // Levels are checked only when a contact starts; a continuing hold is not blocked here,
        // and finishPass checks again. For example, a cost of 3 against level 2 refuses a start
        // outside creative mode.
        boolean starting = stone.contact() == null;
        int cost = SmithsGrindstoneBlock.levelCost(player, piece, score);
        if (starting && !player.m_150110_().f_35937_ && player.f_36078_ < cost) {
            Feedback.fail(player, "grindstone_no_xp", cost);
            return;
        }
        // false means another player already holds the contact.
        if (!stone.holdContact(player)) {
            Feedback.fail(player, "station_in_use");
            return;
        }
        WorkLeases.keepAlive(player);
    }

    /**
     * Only the player in contact can end the contact; calls from anyone else do nothing.
     */
    public static void stop(ServerPlayer player, SmithsGrindstoneBlockEntity stone) {
        if (player.m_20148_().equals(stone.contact())) {
            stone.stopContact();
        }
    }

    /**
     * Progress is contactTicks/passTicks, capped at 1, with passTicks floored at 1 to avoid
     * division by zero: 15/30 gives 0.5 and 45/30 gives 1.0. The last argument is 1 for efficacy
     * and 0 for durability.
     */
    public static void contactEffects(ServerLevel level, SmithsGrindstoneBlockEntity stone) {
        WorkEvents.send(level, stone.m_58899_(), WorkEvents.GRIND,
                stone.contactPlayer(), null, 0, StationLayout.WHEEL_CONTACT,
                Math.min(1.0F, (float) stone.contactTicks() / Math.max(1, stone.passTicks())),
                stone.efficacy() ? 1 : 0);
    }

    /** One complete pass: raise the held aspect's score by a step. */
    public static void finishPass(ServerLevel level, SmithsGrindstoneBlockEntity stone) {
        // If the contact player object is unavailable, the player is looked up through the server
        // by the stored contact UUID.
        var holder = stone.contactPlayer();
        if (holder == null && stone.contact() != null && level.m_7654_() != null) {
            holder = level.m_7654_().m_6846_().m_11259_(stone.contact());
        }
        // Contact is cleared before any check, so every early return below still ends the pass.
        stone.stopContact();

        ServerPlayer player = holder;
        if (player == null || !player.m_6084_() || player.m_9236_() != level
                || !WorkLeases.inReach(player, stone.m_58899_())) {
            return; // holder left the stone: the pass is lost, not the piece
        }

        ItemStack piece = stone.piece();
        QualityData quality = QualityData.get(piece).orElse(null);
        // Marks a piece that had no quality yet so the success message can say it started from
        // neutral.
        boolean neutralStart = false;
        if (quality == null) {
            if (!QualityEligibility.canCarryQuality(piece)) {
                return;
            }
            quality = QualityEligibility.neutral();
            neutralStart = true;
        }
        if (quality.faulty()) {
            // The piece is re-read here since it may have changed during the pass.
            return;
        }
        boolean efficacy = stone.efficacy();
        int score = efficacy ? quality.anvilScore() : quality.forgeScore();
        if (score >= 100) {
            return;
        }
        // The fee is re-quoted at the end of the pass; creative passes are free.
        int cost = SmithsGrindstoneBlock.levelCost(player, piece, score);
        if (!player.m_150110_().f_35937_ && player.f_36078_ < cost) {
            Feedback.fail(player, "grindstone_no_xp", cost);
            return;
        }
        // The step is capped so the score never passes 100: a score of 95 with a step of 10 gives
        // 100.
        int next = Math.min(100, score + ServerConfig.get(ServerConfig.GRINDSTONE_SCORE_STEP));

        // Levels are deducted before the new quality is written, and only outside creative mode.
        if (!player.m_150110_().f_35937_) {
            player.m_6749_(-cost);
        }
        QualityData refined = efficacy ? quality.withAnvilScore(next) : quality.withForgeScore(next);
        // The refined quality is written onto the stone's own stack, and the block entity is told
        // the piece changed.
        refined.apply(piece);
        stone.pieceChanged();

        level.m_5594_(null, stone.m_58899_(), ModSounds.GRINDSTONE_REFINE.get(),
                SoundSource.BLOCKS, 1.0F, 1.0F);
        WorkEvents.send(level, stone.m_58899_(), WorkEvents.REFINED,
                player, null, 0, StationLayout.WHEEL_CONTACT, 1.0F, efficacy ? 1 : 0);
        Feedback.info(player, neutralStart ? "grindstone_refined_neutral" : "grindstone_refined",
                aspectName(efficacy),
                (efficacy ? refined.efficacyQuality() : refined.durabilityQuality()).displayName());
    }

    // ---- feedback ----------------------------------------------------------

    public static void quote(ServerPlayer player, SmithsGrindstoneBlockEntity stone) {
        QualityData quality = quality(stone.piece());
        if (quality == null) {
            return;
        }
        boolean efficacy = stone.efficacy();
        int score = efficacy ? quality.anvilScore() : quality.forgeScore();
        if (score >= 100) {
            Feedback.info(player, "grindstone_maxed", aspectName(efficacy));
            return;
        }
        // The quoted step is the gain actually possible: a score of 96 with a step of 10 quotes 4.
        int step = Math.min(100, score + ServerConfig.get(ServerConfig.GRINDSTONE_SCORE_STEP)) - score;
        int cost = SmithsGrindstoneBlock.levelCost(player, stone.piece(), score);
        Feedback.info(player, "grindstone_quote", aspectName(efficacy), step, cost);
    }

    /**
     * The piece's quality, or a neutral start for a piece that can carry
     * quality but has none yet.
     */
    @Nullable
    static QualityData quality(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        // A neutral quality is used only for eligible stacks; any other stack without quality
        // gives null, which callers treat as not grindable.
        QualityData quality = QualityData.get(stack).orElse(null);
        if (quality == null && QualityEligibility.canCarryQuality(stack)) {
            quality = QualityEligibility.neutral();
        }
        return quality;
    }

    /**
     * Returns a translatable name for the selected aspect.
     */
    public static Component aspectName(boolean efficacy) {
        return Component.m_237115_(efficacy
                ? "quality.immersive_smithing.aspect.efficacy"
                : "quality.immersive_smithing.aspect.durability");
    }

    /**
     * Static handlers only; the class is not instantiated.
     */
    private GrindstoneActions() {}
}
