/*
 * Covers where the server config comes from and how it moves. start builds a server over a temp
 * directory, writes the world copy and an optional shared file, loads the world configs and then
 * fires the about-to-start event that picks the source. stop fires the stopped event and unloads
 * the configs. The tests follow precedence, fallback and failure, reload keeping the last good
 * values, sync to a remote client until logout, client settings saving their choices, and selector
 * entries that are dropped and reported. The null check in stop lets a test stop the server early
 * without @AfterEach stopping it twice.
 */
package com.selradex.immersivesmithing.config;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.client.ClientPacketHandler;
import com.selradex.immersivesmithing.client.work.WorkKeys;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.ConfigSyncPacket;
import com.selradex.immersivesmithing.network.packet.OpenForgeScreenPacket;
import com.selradex.immersivesmithing.recipe.CompatibilityReport;
import com.selradex.immersivesmithing.recipe.ConfigSelectors;

import host.Host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

class ConfigJobsTest {
    private static final String STEP_25 = "[grindstone]\nscoreStep = 25\n";
    private static Host host;
    @TempDir
    Path dir;
    /**
     * Set by start and cleared by stop; tests that never start a server leave it null.
     */
    private MinecraftServer server;

    @BeforeAll
    static void boot() {
        host = Host.boot();
    }

    /** Starts a server over dir as the host does: world configs loaded, then the about-to-start event. */
    private void start(boolean dedicated, String world, String shared) throws IOException {
        // Points the game directory at the temp dir, so the shared file resolves under dir/config.
        FMLPaths.setGameDir(dir);
        server = new MinecraftServer(dir, dedicated);
        write(worldFile(), world);
        if (shared != null) {
            write(sharedFile(), shared);
        }
        // World configs are loaded before the about-to-start event, so the source can be chosen
        // from files that are already in place.
        ConfigTracker.INSTANCE.loadServerConfigs(worldFile().getParent());
        ServerLifecycleHooks.handleServerAboutToStart(server);
    }

    @AfterEach
    void stop() {
        if (server != null) {
            ServerLifecycleHooks.handleServerStopped(server);
            ConfigTracker.INSTANCE.unloadServerConfigs();
            server = null;
        }
    }

    private Path worldFile() {
        return server.m_129843_(LevelResource.ROOT).resolve("serverconfig").resolve(ServerConfigSource.FILE_NAME);
    }

    private Path sharedFile() {
        return dir.resolve("config").resolve(ServerConfigSource.FILE_NAME);
    }

    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static int step() {
        // The score step currently in force.
        return ServerConfig.get(ServerConfig.GRINDSTONE_SCORE_STEP);
    }

    @Test
    void worldFileFeedsTheServer() throws IOException {
        start(false, STEP_25, null);
        assertEquals(25, step());
        assertEquals(ServerConfigSource.Mode.WORLD, ServerConfigSource.status().mode());
        assertEquals(worldFile(), ServerConfigSource.status().activePath());
        stop();
        // Once the server stops, the world values are unloaded and the step reads 10.
        assertEquals(10, step());
    }

    @Test
    void sharedFileOutranksTheWorldCopyAndLeavesItAlone() throws IOException {
        start(false, STEP_25, "[grindstone]\nscoreStep = 40\n");
        String world = Files.readString(worldFile());
        assertEquals(40, step());
        assertEquals(ServerConfigSource.Mode.SHARED, ServerConfigSource.status().mode());
        // A reload rereads the shared file, not the world copy.
        write(sharedFile(), "[grindstone]\nscoreStep = 45\n");
        // reload returns the path it read; with a shared file active, that is the shared file.
        assertEquals(sharedFile(), ServerConfigSource.reload().path());
        assertEquals(45, step());
        Path worldPath = worldFile();
        stop();
        // The world copy is never overwritten while the shared file is in use.
        assertEquals(world, Files.readString(worldPath));
        assertTrue(world.contains("scoreStep = 25"));
    }

    @Test
    void invalidSharedFileFallsBackOnTheIntegratedServer() throws IOException {
        start(false, STEP_25, "[grindstone]\nscoreStep = = 40\n");
        ServerConfigSource.Status status = ServerConfigSource.status();
        assertEquals(ServerConfigSource.Mode.SHARED_INVALID, status.mode());
        assertEquals(worldFile(), status.activePath());
        assertTrue(status.lastError().startsWith(sharedFile() + " (line 2) cannot be read: "), status.lastError());
        assertEquals(25, step());
    }

    @Test
    void invalidSharedFileStopsADedicatedServer() {
        // A dedicated server gets no fallback: the about-to-start event throws and names the bad
        // line.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> start(true, STEP_25, "scoreStep = [\n"));
        assertTrue(e.getMessage().contains(sharedFile() + " (line 1) cannot be read: "), e.getMessage());
    }

    @Test
    void reloadRereadsAndKeepsTheLastGoodValues() throws IOException {
        start(false, STEP_25, null);
        write(worldFile(), "[grindstone]\nscoreStep = 30\n");
        assertTrue(ServerConfigSource.reload().ok());
        assertEquals(30, step());
        write(worldFile(), "[grindstone]\nscoreStep =\n");
        ServerConfigSource.ReloadResult broken = ServerConfigSource.reload();
        assertFalse(broken.ok());
        assertTrue(broken.error().startsWith(worldFile() + " (line 2) cannot be read: "), broken.error());
        assertEquals(broken.error(), ServerConfigSource.status().lastError());
        // The failed reload keeps the last good value, 30.
        assertEquals(30, step());
    }

    @Test
    void remoteClientReadsTheSyncedValuesUntilItLogsOut() throws IOException {
        start(false, STEP_25 + "[recipes]\nmodBlacklist = [\"examplemod\"]\n", null);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(host.player));
        List<Object> sent = ModNetwork.CHANNEL.sentTo(host.player);
        ConfigSyncPacket packet = (ConfigSyncPacket) sent.stream().filter(ConfigSyncPacket.class::isInstance)
                .reduce((a, b) -> b).orElseThrow();
        FriendlyByteBuf buf = new FriendlyByteBuf();
        packet.encode(buf);
        ConfigSyncPacket received = ConfigSyncPacket.decode(new FriendlyByteBuf(buf.toByteArray()));
        assertArrayEquals(packet.toml(), received.toml());
        stop();
        Minecraft client = Minecraft.m_91087_();
        // A client of the integrated server keeps its own (here: no) server config.
        received.handle(null);
        // The client still thinks it runs the local server, so handle changes nothing, and the
        // step stays at its unloaded value of 10.
        assertEquals(10, step());
        client.setLocalServer(false);
        try {
            received.handle(null);
            assertEquals(25, step());
            assertEquals(List.of("examplemod"), ServerConfig.list(ServerConfig.MOD_BLACKLIST));
            // A garbled snapshot is logged and the values in force stay.
            new ConfigSyncPacket("scoreStep = [".getBytes(StandardCharsets.UTF_8)).handle(null);
            assertEquals(25, step());
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(null, null, new Connection(false)));
            assertEquals(List.of(), ServerConfig.list(ServerConfig.MOD_BLACKLIST));
        } finally {
            // Restored in finally, so later tests see an integrated client again.
            client.setLocalServer(true);
        }
    }

    @Test
    void clientSettingsAreReadAndChoicesPersist() throws IOException {
        Path file = dir.resolve("immersive_smithing-client.toml");
        write(file, "[accessibility]\nparticleDensity = 0.5\nreducedMotion = true\n");
        ModConfig config = ConfigTracker.INSTANCE.fileMap().get("immersive_smithing-client.toml");
        // Opened over the temp dir, so the values written just above are the ones read and the
        // choices are saved there.
        ConfigTracker.INSTANCE.openConfig(config, dir);
        assertEquals(5, ClientConfig.scaleParticles(10));
        assertTrue(ClientConfig.reducedWorkAnimations());
        // The camera key in the world cycles the mode.
        Minecraft client = Minecraft.m_91087_();
        WorkKeys.CAMERA.click();
        // The key click is acted on only during the end-of-tick handler fired here.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The pattern book: with the search box unfocused F marks a favourite; Enter chooses the pattern.
        ResourceLocation sword = new ResourceLocation("minecraft", "iron_sword");
        OpenForgeScreenPacket.Entry entry = new OpenForgeScreenPacket.Entry(sword, new ItemStack(Items.f_42383_), 18,
                List.of(), 7, 0, Component.m_237119_());
        ClientPacketHandler.openForge(new OpenForgeScreenPacket(1, BlockPos.f_121853_, Component.m_237113_("Iron"),
                144, null, List.of(entry), List.of()));
        client.f_91080_.m_7522_(null);
        client.f_91080_.m_7933_(GLFW.GLFW_KEY_F, 0, 0);
        client.f_91080_.m_7933_(GLFW.GLFW_KEY_ENTER, 0, 0);
        client.m_91152_(null);
        // Read after the screen is closed, so all three choices are on disk.
        String saved = Files.readString(file);
        assertTrue(saved.contains("mode = \"WORLD\""), saved);
        assertTrue(saved.contains("lastPattern = \"minecraft:iron_sword\""), saved);
        assertTrue(saved.contains("favorites = [\"minecraft:iron_sword\"]"), saved);
    }

    @Test
    void selectorsKeepGoodEntriesAndReportEachBadLineOnce() throws IOException {
        start(false, "[recipes]\nrecipeBlacklist = [\"minecraft:iron_sword\", \"Bad Id\"]\n"
                + "modBlacklist = [\"examplemod\", \"no mod\"]\n"
                + "autoDetectExclusions = [\"#immersive_smithing:lava_fuels\", \"#\"]\n", null);
        CompatibilityReport report = new CompatibilityReport();
        ConfigSelectors selectors = ConfigSelectors.fromConfig(report);
        assertEquals(Set.of("minecraft:iron_sword"), selectors.recipeBlacklist());
        assertEquals(Set.of("examplemod"), selectors.modBlacklist());
        // The string names the setting and the entry that matched, so it can serve as the reason
        // an item is excluded.
        assertEquals("recipes.autoDetectExclusions = #immersive_smithing:lava_fuels",
                selectors.autoExclusion(Items.f_42448_));
        List<String> lines = report.lines();
        // Only the lines between the "config problems:" and "notes:" headings; the other report
        // sections are left out.
        List<String> problems = lines.subList(lines.indexOf("config problems:") + 1, lines.indexOf("notes:"));
        assertEquals(List.of("  recipes.recipeBlacklist entry \"Bad Id\": not a valid id, ignored",
                "  recipes.modBlacklist entry \"no mod\": not a mod id, ignored",
                "  recipes.autoDetectExclusions entry \"\": not a valid id, ignored"), problems);
    }
}
