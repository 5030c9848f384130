/*
 * Defines the grindstone station block: a horizontally facing block with a shape turned to its
 * facing, and a SmithsGrindstoneBlockEntity that ticks separately on client and server. On the
 * server, a main-hand right-click is refused with feedback when WorkLeases reports another player
 * holds the station; otherwise it goes to GrindstoneActions, and a cost preview from
 * GrindstonePreview is then sent to that player alone. When the block is replaced by a different
 * block, the lease is released and the contents dropped before the parent removal runs. The static
 * levelCost pair turns a refinement score into a level cost from two server config values and then
 * lets the API adjust it.
 */
package com.selradex.immersivesmithing.block;

import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.blockentity.SmithsGrindstoneBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.GrindstonePreviewPacket;
import com.selradex.immersivesmithing.quality.GrindstonePreview;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.GrindstoneActions;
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
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * The smith's grindstone station. Right-clicks are routed to {@link GrindstoneActions} unless
 * another player holds the station; breaking it releases its work lease and drops its contents.
 */
@SuppressWarnings("deprecation")
public class SmithsGrindstoneBlock extends BaseEntityBlock {

    /**
     * Reuses the horizontal facing property, so only the four horizontal directions can be stored;
     * the shape, placement, rotation and mirroring below all read or write this one property.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /* Station shape, rotated to the block's facing. */
    private static final StationShape SHAPE = new StationShape(Shapes.m_83124_(
            Block.m_49796_(1, 0, 3, 15, 2, 13),
            Block.m_49796_(2, 2, 6, 4, 11, 10),
            Block.m_49796_(12, 2, 6, 14, 11, 10),
            Block.m_49796_(5, 5, 6, 11, 6, 10),
            Block.m_49796_(5, 6, 4, 11, 8, 12),
            Block.m_49796_(5, 8, 3, 11, 12, 13),
            Block.m_49796_(5, 12, 4, 11, 14, 12),
            Block.m_49796_(5, 14, 6, 11, 15, 10),
            Block.m_49796_(0, 9, 7, 16, 11, 9)));

    public SmithsGrindstoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state faces north; placement below replaces it, so north only shows where a
        // state is built without a placement context.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here or every later read or write of it on a state of this
        // block fails.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Placement copies FACING from a direction the placement context gives, so the model and
        // shape turn with how the player placed the block.
        return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Rotation only has to turn FACING, as it is the sole property.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is expressed as a rotation of the whole state, which ends up turning FACING.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends only on FACING, so one StationShape built once in the static field
        // serves every position and context.
        return SHAPE.facing(state.m_61143_(FACING));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock renders nothing by default; MODEL makes the block's model draw.
        return RenderShape.MODEL;
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each placed grindstone gets its own block entity, which holds the station's contents and
        // work state.
        return new SmithsGrindstoneBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client and server each get their own tick function. The helper gives no ticker for
        // any other block entity type.
        return level.f_46443_
                ? m_152132_(type, ModBlockEntities.SMITHS_GRINDSTONE.get(),
                        (lvl, pos, st, be) -> SmithsGrindstoneBlockEntity.clientTick(lvl, pos, st, be))
                : m_152132_(type, ModBlockEntities.SMITHS_GRINDSTONE.get(),
                        (lvl, pos, st, be) -> SmithsGrindstoneBlockEntity.serverTick(lvl, pos, st, be));
    }

    /**
     * Cleanup runs only on the server and only when the new state belongs to another block, so a
     * change of FACING alone keeps the contents and lease.
     */
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (!state.m_60713_(newState.m_60734_()) && !level.f_46443_
                && level.m_7702_(pos) instanceof SmithsGrindstoneBlockEntity stone) {
            // The lease is released first, then the contents are dropped; both need the block
            // entity, which is looked up before the parent call below clears it.
            WorkLeases.onStationGone(level, pos);
            stone.dropContents();
        }
        super.m_6810_(state, level, pos, newState, moved);
    }

    /* ---------------------------------------------------------------- interaction ------------------------------------------------------------------ */

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
                                 BlockHitResult hit) {
        // Only the main hand acts, so one click does not run the station twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        /* A block item held while sneaking passes, so the player can place it against the station. */
        if (player.m_36341_() && held.m_41720_() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        // The client reports success at once for the hand swing; it does not touch the block
        // entity, leaving all changes to the server.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS; // optimistic; the server acts on the authoritative path
        }
        if (player instanceof ServerPlayer sp
                && level.m_7702_(pos) instanceof SmithsGrindstoneBlockEntity stone) {
            // The lease is checked on every use, even when the stone is empty, unlike the trough,
            // which checks only when occupied.
            if (WorkLeases.heldByOther(level, pos, sp.m_20148_())) {
                Feedback.fail(sp, "station_in_use");
            } else {
                // The preview is built after the action, so it reflects what the action left on
                // the stone or in the hand; an empty Optional sends nothing.
                GrindstoneActions.use(sp, stone, hand, held);
                // The client's cost preview for what now lies on the stone, or else in the hand.
                GrindstonePreview.forPlayer(sp, pos).ifPresent(preview -> ModNetwork.CHANNEL.send(
                        PacketDistributor.PLAYER.with(() -> sp), new GrindstonePreviewPacket(preview)));
            }
        }
        // The server consumes the click in every case that reaches here, including when no
        // matching block entity is found.
        return InteractionResult.CONSUME;
    }

    /* ---------------------------------------------------------------- costing ---------------------------------------------------------------------- */

    /** Level cost of a refinement: the base cost for the score, adjusted through the API for this smith and piece. */
    public static int levelCost(ServerPlayer smith, ItemStack piece, int score) {
        // The base cost for the score is computed first and then handed to the API with the smith
        // and piece, so any adjustment starts from the configured value.
        return ImmersiveSmithingAPI.refinementLevelCost(smith, piece, levelCost(score));
    }

    /** Base level cost plus one extra level per configured amount of score. */
    public static int levelCost(int score) {
        // Integer division truncates, so partial steps add nothing: with a base of 1 and 50 score
        // per extra level, a score of 120 gives 1 + 120 / 50 = 1 + 2 = 3, and a score of 49 gives
        // just 1.
        return ServerConfig.get(ServerConfig.GRINDSTONE_BASE_LEVEL_COST)
                + score / ServerConfig.get(ServerConfig.GRINDSTONE_SCORE_PER_EXTRA_LEVEL);
    }
}
