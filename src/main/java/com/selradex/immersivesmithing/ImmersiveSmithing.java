/*
 * Builds the mod at load time and wires it into the game. The constructor registers the server and
 * client config specs, the registry classes on the mod bus, the network channel and a recipe
 * condition serializer. It then attaches lifecycle listeners to the game bus. Datapack reloads add
 * four data loaders. Server start, datapack sync and player login refresh SmithingData and push
 * the effective server config to clients. Logout, death, stopping and tick events fan out to
 * WorkLeases, SessionManager, SmithPresence, SmithingKnowledge and ForgeActions. Client setup runs
 * only on the client distribution, through DistExecutor.
 */
package com.selradex.immersivesmithing;

import com.selradex.immersivesmithing.command.SmithingCommands;
import com.selradex.immersivesmithing.compat.CoveragePolicies;
import com.selradex.immersivesmithing.compat.ModVersionCondition;
import com.selradex.immersivesmithing.config.ClientConfig;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.config.ServerConfigSource;
import com.selradex.immersivesmithing.material.MaterialRegistry;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.ConfigSyncPacket;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SourceRecipePolicies;
import com.selradex.immersivesmithing.registry.ModBlockEntities;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModParticles;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.registry.ModSounds;
import com.selradex.immersivesmithing.work.ForgeActions;
import com.selradex.immersivesmithing.work.ProcessProfiles;
import com.selradex.immersivesmithing.work.WorkLeases;
import com.selradex.immersivesmithing.work.presentation.SmithPresence;
import com.selradex.immersivesmithing.work.presentation.SmithingKnowledge;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.PacketDistributor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The mod's start: Forge constructs it once and it registers every part on the mod bus and the game bus.
 */
@Mod(ImmersiveSmithing.MODID)
public final class ImmersiveSmithing {
    /**
     * The namespace that id() puts on every resource location the mod builds.
     */
    public static final String MODID = "immersive_smithing";
    public static final Logger LOGGER = LoggerFactory.getLogger("ImmersiveSmithing");

    public ImmersiveSmithing() {
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        final IEventBus forgeBus = MinecraftForge.EVENT_BUS;
        LOGGER.info("{} starting", MODID);
        // ServerConfigSource later supplies the effective server TOML that syncConfig sends to
        // players.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Each registry class attaches to the mod bus here; lookups used elsewhere, such as
        // ModBlockEntities.SMITHS_FORGE.get(), depend on these calls.
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModSounds.register(modBus);
        ModParticles.register(modBus);
        ModRecipeTypes.register(modBus);
        ModNetwork.register();
        // The serializer is registered with CraftingHelper, so data files can name this condition
        // when datapacks are read.
        CraftingHelper.register(ModVersionCondition.Serializer.INSTANCE);

        // Every reload gets fresh loaders built with that reload's condition context, so
        // conditions in data files are evaluated for the current server.
        forgeBus.addListener((AddReloadListenerEvent e) -> {
            e.addListener(new SourceRecipePolicies(e.getConditionContext()));
            e.addListener(new CoveragePolicies(e.getConditionContext()));
            e.addListener(new ProcessProfiles.Loader(e.getConditionContext()));
            e.addListener(new MaterialRegistry.Loader(e.getConditionContext()));
        });
        forgeBus.addListener((RegisterCommandsEvent e) -> SmithingCommands.register(e.getDispatcher(), e.getBuildContext()));
        // ServerConfigSource is prepared just before each server starts and reset once it has
        // stopped, which brackets every server run in the same game session.
        forgeBus.addListener((ServerAboutToStartEvent e) -> ServerConfigSource.onServerAboutToStart(e.getServer()));
        // Per-player work state in each subsystem is released before the server goes down; leases
        // are released first.
        forgeBus.addListener((ServerStoppingEvent e) -> {
            WorkLeases.onServerStopping();
            SessionManager.onServerStopping();
            SmithPresence.onServerStopping();
            SmithingKnowledge.onServerStopping();
        });
        forgeBus.addListener((ServerStoppedEvent e) -> ServerConfigSource.reset());
        forgeBus.addListener((TickEvent.ServerTickEvent e) -> {
            // Only the END phase runs, so leases are checked once per server tick rather than
            // twice.
            if (e.phase == TickEvent.Phase.END) {
                WorkLeases.tick(e.getServer());
            }
        });
        // A joining player gets the config and what SmithingKnowledge holds for them; the
        // instanceof test keeps this to server-side players.
        forgeBus.addListener((PlayerEvent.PlayerLoggedInEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                syncConfig(PacketDistributor.PLAYER.with(() -> player));
                SmithingKnowledge.sendTo(player);
            }
        });
        // The return value of SmithingData.current() is ignored; the call is made on server start
        // and on every datapack sync.
        forgeBus.addListener((ServerStartedEvent e) -> SmithingData.current());
        forgeBus.addListener((OnDatapackSyncEvent e) -> {
            SmithingData.current();
            // A reload names no player: the config goes to every player.
            syncConfig(e.getPlayer() == null ? PacketDistributor.ALL.noArg() : PacketDistributor.PLAYER.with(e::getPlayer));
            // Knowledge goes only to a single named player; a reload-wide sync sends the config
            // alone.
            if (e.getPlayer() != null) {
                SmithingKnowledge.sendTo(e.getPlayer());
            }
        });
        // Logout releases the player's lease, minigame session and presence, in that order, before
        // ForgeActions is told.
        forgeBus.addListener((PlayerEvent.PlayerLoggedOutEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                WorkLeases.onLogout(player);
                SessionManager.onLogout(player);
                SmithPresence.onLogout(player);
                ForgeActions.onLogout(player.m_20148_());
            }
        });
        // Only player deaths reach WorkLeases; every other living entity fails the instanceof
        // test.
        forgeBus.addListener((LivingDeathEvent e) -> {
            if (e.getEntity() instanceof ServerPlayer player) {
                WorkLeases.onDeath(player);
            }
        });
        forgeBus.addListener((PlayerEvent.StartTracking e) -> {
            if (e.getEntity() instanceof ServerPlayer tracker) {
                SmithPresence.onStartTracking(tracker, e.getTarget());
            }
        });
        // The nested lambda means ClientSetup is only referenced when the supplier runs, which
        // happens on the client distribution alone.
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> com.selradex.immersivesmithing.client.ClientSetup.init(modBus));
    }

    /** Sends the effective server config to the target's clients. */
    private static void syncConfig(final PacketDistributor.PacketTarget target) {
        final byte[] toml = ServerConfigSource.effectiveToml();
        if (toml != null) {
            ModNetwork.CHANNEL.send(target, new ConfigSyncPacket(toml));
        }
    }

    /**
     * For example, id("x") gives immersive_smithing:x; ModAdvancements uses it to find its
     * advancements.
     */
    public static ResourceLocation id(final String path) {
        return new ResourceLocation(MODID, path);
    }
}
