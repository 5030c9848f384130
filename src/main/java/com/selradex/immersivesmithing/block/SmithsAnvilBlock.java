/*
 * Block half of the smith's anvil station. It stores a horizontal facing that picks the rotated
 * shape and holds a SmithsAnvilBlockEntity for the workpiece. Main-hand clicks are handled only on
 * the server, where a lock check runs before the click goes to AnvilActions. When the block is
 * replaced, the station's sessions and work leases are ended and the workpiece is dropped. Ticking
 * and ambient particles read the same block entity.
 */
package com.selradex.immersivesmithing.block;

import com.selradex.immersivesmithing.blockentity.SmithsAnvilBlockEntity;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.quality.SigningService;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.util.Feedback;
import com.selradex.immersivesmithing.work.AnvilActions;
import com.selradex.immersivesmithing.work.WorkLeases;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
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
 * The smith's anvil station block.
 */
public class SmithsAnvilBlock extends BaseEntityBlock {

    /**
     * The same FACING drives placement, rotation, mirroring and the shape lookup below.
     */
    public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;

    /**
     * Seven boxes on the 0 to 16 grid of one block, joined into one outline; the last one reaches
     * z 0 to 4 at height 14 to 15.5.
     */
    private static final StationShape SHAPE = new StationShape(Shapes.m_83124_(
            Block.m_49796_(2, 0, 4, 14, 9, 12),
            Block.m_49796_(4, 0, 2, 12, 9, 4),
            Block.m_49796_(4, 0, 12, 12, 9, 14),
            Block.m_49796_(4, 9, 5, 12, 10, 13),
            Block.m_49796_(6, 10, 6, 10, 13, 12),
            Block.m_49796_(4, 13, 4, 12, 16, 15),
            Block.m_49796_(6, 14, 0, 10, 15.5, 4)));

    public SmithsAnvilBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state starts facing NORTH, so FACING always has a value before placement
        // overrides it.
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING has to be declared here, or the state definition has no such property and the
        // setters at 277 and 287 cannot use it.
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The facing is derived from the direction the placement context reports, passed through
        // m_122427_.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122427_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Rotation maps the current facing to its rotated direction; no other state changes.
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirrored state is derived from the mirror's mapping of the current facing, so only
        // FACING is affected.
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shape depends only on FACING, so all states with the same facing share one
        // VoxelShape.
        return SHAPE.facing(state.m_61143_(FACING));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // BaseEntityBlock would otherwise render nothing, so MODEL is needed for the block model
        // to show.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Each anvil position gets its own block entity, which holds the workpiece and the lock.
        return new SmithsAnvilBlockEntity(pos, state);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // Cleanup runs only when the block becomes a different block; a state change that keeps
        // this block, such as a new facing, leaves the workpiece in place.
        if (!state.m_60713_(newState.m_60734_())) {
            // Sessions and leases are tracked on the server only, so the client skips cleanup.
            if (!level.f_46443_ && level.m_7702_(pos) instanceof SmithsAnvilBlockEntity anvil) {
                SessionManager.onStationRemoved(level, pos);
                WorkLeases.onStationGone(level, pos);
                anvil.dropWorkpiece();
            }
        }
        // The cleanup above reads the block entity, so it has to happen before this inherited
        // removal.
        super.m_6810_(state, level, pos, newState, moved);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Off-hand clicks pass, so one click is never handled twice.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.m_21120_(hand);
        // Sneaking with a block item passes the click on so the block can be placed.
        if (player.m_36341_() && held.m_41720_() instanceof BlockItem) {
            return InteractionResult.PASS;
        }
        // The client only reports success; all state changes happen on the server below.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        if (level.m_7702_(pos) instanceof SmithsAnvilBlockEntity anvil && player instanceof ServerPlayer serverPlayer) {
            interact(serverPlayer, anvil, held, hand);
            return InteractionResult.CONSUME;
        }
        // Reached on the server when the position holds no anvil block entity or the player is not
        // a ServerPlayer.
        return InteractionResult.PASS;
    }

    private void interact(ServerPlayer player, SmithsAnvilBlockEntity anvil, ItemStack held, InteractionHand hand) {
        // A player the anvil is locked for is refused, unless they are sneaking with an item that
        // SigningService accepts for them.
        if (anvil.isLockedFor(player.m_20148_()) && !(player.m_36341_() && SigningService.canSign(held, player))) {
            Feedback.fail(player, "station_in_use");
            return;
        }
        // Every other decision about what the click does is made in AnvilActions.
        AnvilActions.use(player, anvil, hand, held);
    }

    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // The client and server get separate tick methods; the helper matches the requested type
        // against SMITHS_ANVIL before handing out either one.
        return level.f_46443_
                ? m_152132_(type, ModBlockEntities.SMITHS_ANVIL.get(), (l, p, s, be) -> SmithsAnvilBlockEntity.clientTick(l, p, s, be))
                : m_152132_(type, ModBlockEntities.SMITHS_ANVIL.get(), (l, p, s, be) -> SmithsAnvilBlockEntity.serverTick(l, p, s, be));
    }

    // Ambient particles above the anvil while it holds a workpiece, scaled by the client particle setting.
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (level.m_7702_(pos) instanceof SmithsAnvilBlockEntity anvil && anvil.hasWorkpiece()) {
            // The chance per call is 0.3 scaled by the setting: if scaleParticles(10) returns 10
            // it is 0.3, if it returns 5 it is 0.15, and with 0 no particle appears.
            if (random.m_188501_() < 0.3F * ClientConfig.scaleParticles(10) / 10) {
                // Spawns at a random point between 0.3 and 0.7 of the block on x and z, just above
                // the top at 1.05, drifting upward at 0.02.
                level.m_7106_(ParticleTypes.f_123762_,
                        pos.m_123341_() + 0.3 + random.m_188500_() * 0.4,
                        pos.m_123342_() + 1.05,
                        pos.m_123343_() + 0.3 + random.m_188500_() * 0.4,
                        0, 0.02, 0);
            }
        }
    }
}
