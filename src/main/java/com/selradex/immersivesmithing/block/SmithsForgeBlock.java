/*
 * Routes right-clicks on the forge by where the hit lands and what the player holds, and ties the
 * block to its SmithsForgeBlockEntity. use() first screens the click: it checks for the main hand,
 * a sneaking block placement, the client side and another player's lease. It then maps the hit
 * into the forge's local frame through StationLayout. interact() sends tongs and hot workpieces to
 * ForgeActions, and sends everything else by part to the firebox, basin, bellows, book or tray
 * handling. Block state carries the facing and two flags, and the outline turns with the facing.
 * On removal, session and lease cleanup and the dropping of contents happen before the block
 * entity goes.
 */
package com.selradex.immersivesmithing.block;

import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.item.SmithingTongsItem;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.ForgeActions;
import com.selradex.immersivesmithing.work.StationLayout;
import com.selradex.immersivesmithing.work.WorkLeases;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/**
 * The smith's forge. A click is placed on a part of the forge ({@link StationLayout#forgePart}):
 * tongs go to {@link ForgeActions}; stock goes in at the basin, fuel, igniters and lava at the
 * firebox; the bellows pump and the book opens the pattern book.
 */
@SuppressWarnings("deprecation")
public class SmithsForgeBlock extends BaseEntityBlock {

    /**
     * StationLayout uses the facing to turn hit points, and SHAPE uses it to turn the outline.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
    /** The fire burns. */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;
    /** Molten metal is waiting in the basin. */
    public static final BooleanProperty READY = BooleanProperty.m_61465_("ready");

    /* Station shape, rotated to the block's facing: the body up to the deck, the bellows beside it. */
    private static final StationShape SHAPE = new StationShape(Shapes.m_83124_(
            Block.m_49796_(0, 0, 4, 12.5, 9.5, 16),
            Block.m_49796_(3.5, 0, 0, 12.5, 9.5, 4),
            Block.m_49796_(12.5, 0, 0, 16, 9.5, 9.5),
            Block.m_49796_(0, 9.5, 0, 16, 14, 16)));

    /**
     * Defaults to north-facing, unlit and not ready; placement then overrides the facing.
     */
    public SmithsForgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH)
                .m_61124_(LIT, false).m_61124_(READY, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING, LIT, READY);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The front, with the rest and the firebox, faces the player who places it.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Rotation and mirroring change only FACING; LIT and READY carry over.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Each facing's outline is built once and cached inside StationShape, and the same outline
        // serves every LIT and READY combination.
        return SHAPE.facing(state.m_61143_(FACING));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new SmithsForgeBlockEntity(pos, state);
    }

    @Override
    public boolean m_7278_(BlockState state) {
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // Comparator strength is the fill fraction scaled to 0 to 15 and rounded. For example, a
        // fraction of 0.5 gives round(7.5) = 8. A missing or different block entity gives 0.
        return level.m_7702_(pos) instanceof SmithsForgeBlockEntity forge
                ? Math.round(forge.fillFraction() * 15.0f) : 0;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        // Only the main hand acts, so a single click is never handled once for each hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // Sneaking with a block item passes, so the player can still place blocks against the
        // forge.
        if (player.m_36341_() && held.m_41720_() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        // On the client the click is claimed without acting; the server does the actual work.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp && level.m_7702_(pos) instanceof SmithsForgeBlockEntity forge) {
            // A station leased by another player refuses every interaction from this one.
            if (WorkLeases.heldByOther(level, pos, sp.m_20148_())) {
                Feedback.fail(sp, "station_in_use");
            } else {
                // The hit is turned into the forge's north-facing frame before the part is chosen,
                // so the same spot maps to the same part whichever way the forge faces.
                StationLayout.ForgePart part = StationLayout.forgePart(
                        StationLayout.toLocal(pos, state.m_61143_(FACING), hit.m_82450_()));
                interact(sp, forge, hand, held, part);
            }
        }
        // CONSUME is returned even when the player or block entity test fails, so the click never
        // falls through to the held item's own use.
        return InteractionResult.CONSUME;
    }

    private void interact(ServerPlayer player, SmithsForgeBlockEntity forge, InteractionHand hand, ItemStack held,
                          StationLayout.ForgePart part) {
        boolean sneaking = player.m_36341_();
        // Tongs come before the part check: every part is handed to ForgeActions.useTongs.
        if (held.m_41720_() instanceof SmithingTongsItem) {
            ForgeActions.useTongs(player, forge, hand, part, sneaking);
            return;
        }
        if (held.m_150930_(ModItems.HOT_WORKPIECE.get())) {
            // A loose piece is only recycled on purpose, sneaking at the basin.
            if (sneaking && part == StationLayout.ForgePart.BASIN) ForgeActions.recycle(player, forge, hand);
            else Feedback.fail(player, "use_tongs");
            return;
        }
        switch (part) {
            case BELLOWS -> ForgeActions.pump(player, forge, -1);
            case BOOK -> ForgeActions.openBook(player, forge, hand);
            // FUEL and REHEAT both lead to the firebox, so the same items are accepted at either
            // spot.
            case FUEL, REHEAT -> firebox(player, forge, hand, held, sneaking);
            case TRAY -> {
                // Sneak-use with an empty hand cancels the billet (asked twice).
                if (sneaking && held.m_41619_() && forge.job() != null) ForgeActions.cancel(player, forge);
                else if (forge.job() != null) Feedback.fail(player, "tongs_needed");
                else ForgeActions.openBook(player, forge, hand);
            }
            // Every other part, BASIN included, goes to basin handling, which is how stock can go
            // in anywhere else on top.
            default -> basin(player, forge, held, sneaking);
        }
    }

    /** Fuel, igniters and lava go in at the firebox; an empty sneaking hand takes fuel back. */
    private void firebox(ServerPlayer player, SmithsForgeBlockEntity forge, InteractionHand hand, ItemStack held,
                         boolean sneaking) {
        Level level = player.m_9236_();
        BlockPos pos = forge.m_58899_();
        if (held.m_41619_()) {
            if (sneaking) {
                ItemStack back = forge.takeFuel();
                if (back.m_41619_()) Feedback.fail(player, "no_fuel_to_take");
                else ItemHandlerHelper.giveItemToPlayer(player, back);
            } else {
                Feedback.info(player, forge.fireOn() ? "fire_burning" : "fire_out");
            }
            return;
        }
        // If addLava refuses, nothing is used. Otherwise only non-creative players have their held
        // stack exchanged through ItemUtils for one Items.f_42446_, and a sound plays either way.
        if (held.m_150930_(Items.f_42448_)) {
            if (!forge.addLava()) { Feedback.fail(player, "lava_full"); return; }
            if (!player.m_150110_().f_35937_) player.m_21008_(hand, ItemUtils.m_41813_(held, player, new ItemStack(Items.f_42446_)));
            level.m_5594_(null, pos, SoundEvents.f_11780_, SoundSource.BLOCKS, 1F, 1F);
            return;
        }
        if (held.m_150930_(Items.f_42446_)) {
            // takeLava must succeed before the held stack is exchanged.
            if (!forge.takeLava()) { Feedback.fail(player, "no_lava"); return; }
            player.m_21008_(hand, ItemUtils.m_41813_(held, player, new ItemStack(Items.f_42448_)));
            level.m_5594_(null, pos, SoundEvents.f_11783_, SoundSource.BLOCKS, 1F, 1F);
            return;
        }
        if (held.m_150930_(Items.f_42409_)) {
            // Nothing is spent from the held item unless ignite() succeeds.
            if (!forge.ignite()) { Feedback.fail(player, "no_fuel"); return; }
            held.m_41622_(1, player, p -> p.m_21190_(hand));
            level.m_5594_(null, pos, SoundEvents.f_11942_, SoundSource.BLOCKS, 1F, 1F);
            return;
        }
        // addFuel gets the live held stack; the copy taken first lets creative players be handed
        // back exactly what they held.
        ItemStack before = held.m_41777_();
        if (!forge.addFuel(held)) {
            Feedback.fail(player, "not_fuel");
            return;
        }
        // Creative hands keep their stack.
        if (player.m_150110_().f_35937_) player.m_21008_(hand, before);
    }

    /** Stock goes in at the basin (or anywhere else on top); an empty sneaking hand takes unmelted stock back. */
    private void basin(ServerPlayer player, SmithsForgeBlockEntity forge, ItemStack held, boolean sneaking) {
        if (held.m_41619_()) {
            // Only a sneak with deposits waiting returns them, one stack at a time; any other
            // empty-hand click opens the book.
            if (sneaking && !forge.deposits().isEmpty()) {
                for (ItemStack back : forge.takeDeposits()) ItemHandlerHelper.giveItemToPlayer(player, back);
            } else {
                ForgeActions.openBook(player, forge, InteractionHand.MAIN_HAND);
            }
            return;
        }
        ItemStack before = held.m_41777_();
        SmithsForgeBlockEntity.Result result = forge.insertMetal(held);
        // WRONG_FAMILY names the family already in the basin, or "?" when familyData is empty. Any
        // other non-OK result uses its key, so a key of x gives the message result.x.
        if (result == SmithsForgeBlockEntity.Result.WRONG_FAMILY) {
            Feedback.fail(player, "result.wrong_family", forge.familyData().map(MaterialFamily::displayName).orElse(Component.m_237113_("?")));
        } else if (result != SmithsForgeBlockEntity.Result.OK) {
            Feedback.fail(player, "result." + result.key());
        } else {
            // The copy taken before insertMetal restores a creative player's stack.
            if (player.m_150110_().f_35937_) player.m_21008_(InteractionHand.MAIN_HAND, before);
            player.m_9236_().m_5594_(null, forge.m_58899_(), SoundEvents.f_12032_, SoundSource.BLOCKS, 0.6F, 1.2F);
        }
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client and server worlds each get their own tick method, chosen by the same side
        // flag that use() checks.
        return level.f_46443_
                ? m_152132_(type, ModBlockEntities.SMITHS_FORGE.get(),
                        (lvl, pos, st, be) -> SmithsForgeBlockEntity.clientTick(lvl, pos, st, be))
                : m_152132_(type, ModBlockEntities.SMITHS_FORGE.get(),
                        (lvl, pos, st, be) -> SmithsForgeBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // A change of LIT, READY or FACING keeps the same block and its contents.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof SmithsForgeBlockEntity forge) {
            // Sessions and leases tied to this position end first, then the contents drop while
            // the block entity still exists; super runs last.
            SessionManager.onStationRemoved(level, pos);
            WorkLeases.onStationGone(level, pos);
            forge.dropContents();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
