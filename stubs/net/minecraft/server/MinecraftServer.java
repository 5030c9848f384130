// Stand-in for Minecraft 1.20.1's MinecraftServer: one overworld ServerLevel, the player list, a server directory
// and a tick that ticks the level. new MinecraftServer(dir) is an integrated (not dedicated) server.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Unlike the game's abstract server, which loads every dimension from a save, this one holds only
 * an overworld.
 */
public class MinecraftServer {
    private final Path serverDirectory;
    private final boolean dedicated;
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private RecipeManager recipeManager = new RecipeManager();
    private PackRepository packRepository = new PackRepository();
    private int tickCount;
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();

    public MinecraftServer(Path serverDirectory, boolean dedicated) {
        this.serverDirectory = serverDirectory;
        this.dedicated = dedicated;
        this.overworld = new ServerLevel(this, Level.f_46428_);
        this.playerList = new PlayerList(this);
    }

    /** An integrated server whose directory is serverDirectory. */
    public MinecraftServer(Path serverDirectory) {
        this(serverDirectory, false);
    }

    /** overworld */
    public ServerLevel m_129783_() {
        return overworld;
    }

    /** getLevel */
    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        // Other dimensions give null here, while the game's server also holds the nether and the
        // end.
        return overworld.m_46472_().equals(dimension) ? overworld : null;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** getServerDirectory */
    public File m_6237_() {
        return serverDirectory.toFile();
    }

    /** getWorldPath */
    public Path m_129843_(LevelResource resource) {
        return serverDirectory.resolve("world").resolve(resource.m_78187_()).normalize();
    }

    /** isDedicatedServer */
    public boolean m_6982_() {
        return dedicated;
    }

    /** registryAccess */
    public RegistryAccess m_206579_() {
        return RegistryAccess.BUILTIN;
    }

    /** getRecipeManager */
    /** getAdvancements: the reload listener the host runs over the data packs */
    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public RecipeManager m_129894_() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** getPackRepository */
    public PackRepository m_129891_() {
        return packRepository;
    }

    /** Host: what a data reload does (e.g. item tags, recipes, the mods' reload listeners, over the packs). */
    private java.util.function.Consumer<java.util.Collection<String>> dataReload = packs -> { };

    public void setDataReload(java.util.function.Consumer<java.util.Collection<String>> dataReload) {
        this.dataReload = dataReload;
    }

    /** Selects these data packs and reloads the server's data from them, synchronously (ReloadCommand calls it). */
    public void reloadResources(java.util.Collection<String> packs) {
        packRepository.setSelected(packs);
        dataReload.accept(packs);
    }

    /** tickServer */
    public void m_5705_(BooleanSupplier hasTimeLeft) {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(
                net.minecraftforge.event.TickEvent.Phase.START, hasTimeLeft, this));
        tickCount++;
        overworld.m_8793_(hasTimeLeft);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.ServerTickEvent(
                net.minecraftforge.event.TickEvent.Phase.END, hasTimeLeft, this));
    }

    /** One server tick: the level ticks (game time, entities, block entities). */
    public void tick() {
        m_5705_(() -> true);
    }
}
