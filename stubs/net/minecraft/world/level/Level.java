// Stand-in for Minecraft 1.20.1's Level: only the members this mod calls. Keeps block states, block entities (and
// the tickers their blocks give) and entities by position, and a game time that tick() advances.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("dimension")), new ResourceLocation("overworld"));

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    private long gameTime;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<BlockEntity>> tickers = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    private RecipeManager recipeManager;

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    /** An overworld level; isClientSide says which side it is. */
    public Level(boolean isClientSide) {
        this(f_46428_, isClientSide);
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getServer: none on a plain level */
    @Nullable
    public MinecraftServer m_7654_() {
        return null;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return RegistryAccess.BUILTIN;
    }

    /** getRecipeManager */
    public RecipeManager m_7465_() {
        if (recipeManager == null) {
            recipeManager = new RecipeManager();
        }
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    // ---------------------------------------------------------------- time and ticking

    @Override
    public long m_46467_() {
        return gameTime;
    }

    /** One game tick: the game time advances, then entities tick, then the block-entity tickers run. */
    public void tick() {
        gameTime++;
        for (Entity entity : new ArrayList<>(entities)) {
            if (!entity.m_213877_()) {
                entity.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
        m_46463_();
    }

    /** tickBlockEntities */
    protected void m_46463_() {
        for (Map.Entry<BlockPos, BlockEntityTicker<BlockEntity>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be != null && !be.m_58901_() && tickers.get(e.getKey()) == e.getValue()) {
                e.getValue().m_155252_(this, e.getKey(), be.m_58900_(), be);
            }
        }
    }

    // ---------------------------------------------------------------- blocks

    @Override
    public BlockState m_8055_(BlockPos pos) {
        // Every unset position reads as air at any height; Minecraft returns void air outside the
        // build height.
        return blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    /** isEmptyBlock */
    public boolean m_46859_(BlockPos pos) {
        return m_8055_(pos).m_60795_();
    }

    /** isLoaded: the whole level is loaded */
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    /** hasChunkAt */
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    /** getChunkAt */
    public LevelChunk m_46745_(BlockPos pos) {
        return chunks.computeIfAbsent(new ChunkPos(pos), c -> new LevelChunk(this, c));
    }

    /** setBlock: the old state's onRemove runs (dropping its block entity when the block goes), then the new state's
     *  onPlace; a block that has a block entity gets a new one, or keeps its own with the new state. */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // There is no build-height check: Minecraft refuses a setBlock outside the build height
        // and returns false, while this accepts any position.
        pos = pos.m_7949_();
        BlockState old = m_8055_(pos);
        if (old == state) {
            return false;
        }
        if (state.m_60795_()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
        // onRemove runs on both sides and always with isMoving false; Minecraft calls it only on
        // the server, where isMoving comes from flag 64.
        old.m_60753_(this, pos, state, false);
        if (state.m_155947_()) {
            BlockEntity be = blockEntities.get(pos);
            if (be == null || be.m_58901_()) {
                BlockEntity created = ((EntityBlock) state.m_60734_()).m_142194_(pos, state);
                if (created != null) {
                    m_151523_(created);
                }
            } else {
                be.m_155250_(state);
                bindTicker(pos, be);
            }
        }
        if (!f_46443_) {
            state.m_60696_(this, pos, old, false);
        }
        // Only flag 2 is read. Bit 1, which makes Minecraft notify neighbouring blocks, and the
        // shape-update flags have no effect, so this method updates no neighbours.
        if ((flags & 2) != 0) {
            m_7260_(pos, old, state, flags);
        }
        return true;
    }

    /** setBlockAndUpdate */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    /** removeBlock */
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // The moving argument is ignored and plain air is set; Minecraft puts back the block of
        // the position's fluid and adds flag 64 when moving.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    /** sendBlockUpdated: no client to tell here */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** updateNeighbourForOutputSignal: no redstone here */
    public void m_46717_(BlockPos pos, Block block) {
    }

    /** blockEntityChanged */
    public void m_151543_(BlockPos pos) {
    }

    // ---------------------------------------------------------------- block entities

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.m_58901_() ? null : be;
    }

    /** setBlockEntity: only where the block has a block entity */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        if (!m_8055_(pos).m_155947_()) {
            return;
        }
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(pos, be);
        if (old != null && old != be) {
            old.m_7651_();
        }
        bindTicker(pos, be);
        if (old != be) {
            be.onLoad();
        }
    }

    /** removeBlockEntity */
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) {
            be.m_7651_();
        }
    }

    @SuppressWarnings("unchecked")
    private void bindTicker(BlockPos pos, BlockEntity be) {
        BlockState state = be.m_58900_();
        BlockEntityTicker<BlockEntity> ticker = state.m_60734_() instanceof EntityBlock eb
                ? (BlockEntityTicker<BlockEntity>) eb.m_142354_(this, state, be.m_58903_()) : null;
        if (ticker == null) {
            tickers.remove(pos);
        } else {
            tickers.put(pos, ticker);
        }
    }

    /** Every block entity in the level, in the order they were set. */
    public List<BlockEntity> blockEntities() {
        return new ArrayList<>(blockEntities.values());
    }

    // ---------------------------------------------------------------- entities

    /** addFreshEntity */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_() || entities.contains(entity)) {
            return false;
        }
        entity.m_284127_(this);
        entities.add(entity);
        return true;
    }

    /** getEntities: the live entities, players included */
    public List<Entity> m_142646_() {
        entities.removeIf(Entity::m_213877_);
        return new ArrayList<>(entities);
    }

    /** players */
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : m_142646_()) {
            if (e instanceof Player p) {
                out.add(p);
            }
        }
        return out;
    }

    /** getPlayerByUUID */
    @Nullable
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** noCollision: no block's collision box meets the box */
    public boolean m_45772_(AABB box) {
        // Only cells the box overlaps are checked, and entities and the world border are ignored;
        // Minecraft also checks one cell further out for blocks with oversized shapes, and counts
        // entity colliders and the border.
        for (int x = (int) Math.floor(box.f_82288_); x < Math.ceil(box.f_82291_); x++) {
            for (int y = (int) Math.floor(box.f_82289_); y < Math.ceil(box.f_82292_); y++) {
                for (int z = (int) Math.floor(box.f_82290_); z < Math.ceil(box.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB b : m_8055_(pos).m_60812_(this, pos).m_83299_()) {
                        if (b.m_82338_(pos).m_82381_(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- sounds and particles: nothing to hear or see

    /** playSound */
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** playLocalSound */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
    }

    /** addParticle */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double vx, double vy, double vz) {
    }
}
