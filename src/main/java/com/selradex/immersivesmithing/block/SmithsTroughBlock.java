/*
 * Defines the trough station block: a horizontally facing block with a low walled shape turned to
 * its facing, and a SmithsTroughBlockEntity that ticks separately on client and server. On the
 * server, a main-hand right-click is refused with feedback only when the trough is occupied and
 * WorkLeases reports another player holds it; otherwise TroughActions handles the click. A
 * comparator reads the block entity's fill fraction scaled to a signal. When the block is replaced
 * by a different block, the lease is released and the contents dropped before the parent removal
 * runs.
 */
package com.selradex.immersivesmithing.block;

import com.selradex.immersivesmithing.blockentity.SmithsTroughBlockEntity;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.TroughActions;
import com.selradex.immersivesmithing.work.WorkLeases;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The smith's trough station. All the logic is in {@link TroughActions}; this block routes right-clicks,
 * drops its contents when broken, and reports its fill level as a comparator signal (0–15).
 */
@SuppressWarnings("deprecation")
public class SmithsTroughBlock extends BaseEntityBlock {

    /**
     * Reuses the horizontal facing property, so only the four horizontal directions are stored;
     * shape, placement, rotation and mirroring all go through it.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /* Station shape, rotated to the block's facing: a floor with four low walls around it. */
    private static final StationShape SHAPE = new StationShape(Shapes.m_83124_(
            Block.m_49796_(1, 0, 3, 15, 3, 13),   // floor
            Block.m_49796_(1, 3, 3, 15, 9, 4),    // front wall
            Block.m_49796_(1, 3, 12, 15, 9, 13),  // back wall
            Block.m_49796_(1, 3, 4, 2, 9, 12),    // left end lip
            Block.m_49796_(14, 3, 4, 15, 9, 12)   // right end lip
    ));

    public SmithsTroughBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // North is the default; placement below sets FACING from the placing context.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be added to the state definition or reads and writes of it on this block's
        // states fail.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // FACING is taken from a direction the placement context gives, so the trough turns with
        // how it was placed.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Only FACING needs turning, as it is the sole property.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror becomes a rotation applied to the whole state, which turns FACING.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One StationShape, built once, gives the shape for each facing, so no shape is built per
        // call.
        return SHAPE.facing(state.m_61143_(FACING));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Without MODEL, BaseEntityBlock would draw nothing for this block.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed trough gets its own block entity holding its contents and fill.
        return new SmithsTroughBlockEntity(pos, state);
    }

    /* ---------------------------------------------------------------- comparator ------------------------------------------------------------------ */

    @Override
    public boolean m_7278_(BlockState state) {
        // Declaring a comparator output makes the game ask the method below for the signal.
        return true;
    }

    @Override
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        // The fill fraction is scaled to 0–15 and rounded half up: 0.5 gives 7.5, which rounds to
        // 8, and 0.1 gives 1.5, which rounds to 2; with no trough block entity at the position the
        // signal is 0.
        return level.m_7702_(pos) instanceof SmithsTroughBlockEntity trough
                ? Math.round(trough.fillFraction() * 15.0f) : 0;
    }

    /* ---------------------------------------------------------------- interaction ------------------------------------------------------------------ */

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        // Off-hand clicks pass so one click runs the trough once, from the main hand.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        /* A block item held while sneaking passes, so the player can place it against the station. */
        if (player.m_36341_() && held.m_41720_() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        if (level.f_46443_) {
            // The client only reports success for the swing; all changes to the trough happen on
            // the server.
            return InteractionResult.SUCCESS; // optimistic; the server acts on the authoritative path
        }
        if (level.m_7702_(pos) instanceof SmithsTroughBlockEntity trough && player instanceof ServerPlayer sp) {
            interact(sp, trough, held, hand);
            return InteractionResult.CONSUME;
        }
        // Unlike the grindstone, the click passes here when no trough block entity or no server
        // player is found.
        return InteractionResult.PASS;
    }

    private void interact(ServerPlayer player, SmithsTroughBlockEntity trough, ItemStack held, InteractionHand hand) {
        // The lease is only checked while the trough is occupied, so an empty trough can be used
        // by anyone; the level and position come from the player and the trough, not from the
        // click.
        if (trough.occupied() && WorkLeases.heldByOther(player.m_9236_(), trough.m_58899_(), player.m_20148_())) {
            Feedback.fail(player, "station_in_use");
            return;
        }
        TroughActions.use(player, trough, hand, held);
    }

    /* ---------------------------------------------------------------- ticker + breaking ------------------------------------------------------------ */

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper gives no ticker for any other block entity type.
        return level.f_46443_
                ? m_152132_(type, ModBlockEntities.SMITHS_TROUGH.get(),
                        (lvl, pos, st, be) -> SmithsTroughBlockEntity.clientTick(lvl, pos, st, be))
                : m_152132_(type, ModBlockEntities.SMITHS_TROUGH.get(),
                        (lvl, pos, st, be) -> SmithsTroughBlockEntity.serverTick(lvl, pos, st, be));
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Cleanup runs only on the server and only when the block itself is replaced, so a FACING
        // change keeps the contents and the lease.
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof SmithsTroughBlockEntity trough) {
            // The lease goes first, then the contents drop; the block entity is fetched before the
            // parent call below removes it.
            WorkLeases.onStationGone(level, pos);
            trough.dropContents();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }
}
