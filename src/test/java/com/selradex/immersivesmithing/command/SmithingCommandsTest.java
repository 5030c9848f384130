/*
 * Drives every /immersivesmithing subcommand by typing the line into the host's dispatcher and
 * comparing the reply lines, joined with newlines, against exact or partial strings. Boot installs
 * a language table in which each command key renders as itself followed by seven bar-separated
 * slots, so a reply reads as the key followed by its arguments, and unused slots show as trailing
 * bars. All tests share one booted host, the otherIron flag read by a registered material
 * provider, and SmithingData's cached data. After each test, restore puts back full permission and
 * an empty main hand, clears the flag and marks the data dirty, so leftovers from one test are not
 * seen by the next.
 */
package com.selradex.immersivesmithing.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.blockentity.SmithsForgeBlockEntity;
import com.selradex.immersivesmithing.config.ServerConfigSource;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.MaterialDefinition;
import com.selradex.immersivesmithing.minigame.SessionManager;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.ConfigSyncPacket;
import com.selradex.immersivesmithing.quality.QualityData;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.work.WorkLeases;

import host.Host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /immersivesmithing jobs, each typed as the player types it and run through the dispatcher. */
class SmithingCommandsTest {
    /**
     * Prefix of every translation key the commands reply with; expected output is built as K plus
     * the key, then the slot values.
     */
    static final String K = "command.immersive_smithing.";
    /**
     * Id of the injected shaped recipe; the replies name it as the recipe's source, as the
     * suppressed native recipe and in the decision line, and the forge recipe built from it is
     * reported as immersive_smithing:auto/test/iron_sword.
     */
    static final ResourceLocation SWORD = new ResourceLocation("test", "iron_sword");
    static Host host;
    static Path logs;
    /**
     * Read by the provider registered in boot each time that provider is called; every test that
     * flips it also marks SmithingData dirty before it relies on the change.
     */
    static boolean otherIron;

    @BeforeAll
    static void boot() {
        host = Host.boot();
        // Directory where the report, process and catalog jobs write their files; the file test
        // deletes and checks files here.
        logs = host.server.m_6237_().toPath().resolve("logs");
        // Each reply reads as its key and its arguments, whatever the lang file says.
        Map<String, String> table = new HashMap<>(Map.of("commands.reload.success", "commands.reload.success"));
        // Every key gets the same template of seven %s slots joined by bars; slots with no
        // argument print empty, so the config reply with a mode and a path reads "config.source
        // WORLD|<path>|||||".
        for (String key : ("reload reload.config_failed config.source config.shared_present config.shared_absent "
                + "config.error material.source material.ambiguous material.recyclable material.none recipe.auto "
                + "recipe.operation recipe.auxiliary recipe.source recipe.suppressed recipe.decisions recipe.decision "
                + "recipe.none quality.info quality.none report process.written catalog session.entry session.none")
                .split(" ")) {
            table.put(K + key, K + key + " %s|%s|%s|%s|%s|%s|%s");
        }
        // Merged into the live language table, so replies are formatted with these templates.
        // commands.reload.success maps to itself, so the vanilla reload confirmation appears as
        // its bare key.
        Language.m_128107_().putAll(table);
        // A second family listing the iron ingot, while a test wants it.
        ImmersiveSmithingAPI.registerMaterialProvider(() -> otherIron ? List.of(MaterialDefinition.fromJson(
                new ResourceLocation("test", "steel"), JsonParser.parseString(
                        "{\"sources\": [{\"item\": \"minecraft:iron_ingot\", \"units\": 9}]}").getAsJsonObject()))
                : List.of());
    }

    @AfterEach
    void restore() {
        // Tests run at level 4; the permission test drops it to 0, and this puts it back.
        host.player.permissionLevel = 4;
        host.player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        otherIron = false;
        // Forces SmithingData to rebuild on its next use, so the steel family or the injected
        // sword recipe is not served from a stale cache.
        SmithingData.markDirty();
    }

    static String run(String line) {
        // Each reply line is one element of the host's result; joining them lets a test compare
        // the whole output as a single string.
        return String.join("\n", host.run(line));
    }

    /** A shaped iron sword recipe in the server's recipes, as a data pack gives it. */
    static void swordRecipe() {
        // The JSON is written with single quotes and converted to double quotes to keep it
        // readable in Java; the pattern is two ingots stacked over a stick. markDirty then makes
        // the forge data see the new recipe.
        host.server.m_129894_().add(RecipeManager.m_44045_(SWORD, JsonParser.parseString((
                "{'type':'minecraft:crafting_shaped','pattern':['#','#','/'],'key':{'#':{'item':'minecraft:iron_ingot'},"
                + "'/':{'item':'minecraft:stick'}},'result':{'item':'minecraft:iron_sword'}}").replace('\'', '"')).getAsJsonObject()));
        SmithingData.markDirty();
    }

    @Test
    void reloadReadsTheConfigThenThePacksButNotAfterABrokenConfig() throws Exception {
        Path config = ServerConfigSource.status().activePath();
        String good = Files.readString(config);
        swordRecipe();
        try {
            Files.writeString(config, "[broken\n");
            String out = run("immersivesmithing reload");
            assertTrue(out.startsWith(K + "reload.config_failed " + config + " (line 1) cannot be read"), out);
            // The vanilla success line is absent because the packs are not reloaded after the
            // config fails.
            assertFalse(out.contains("commands.reload.success"), out);
            // Exactly one recipe still makes the sword, so SmithingData was not rebuilt from the
            // packs.
            assertEquals(1, SmithingData.current().recipesProducing(Items.f_42383_).size());
            // The failure is also kept as the last error that the config job shows.
            assertTrue(run("immersivesmithing config").contains(K + "config.error " + config + " (line 1)"));
        } finally {
            // Restored in finally, so a failed assertion cannot leave a broken file behind for the
            // other tests.
            Files.writeString(config, good);
        }
        // The reload reply has no arguments, so all seven slots are empty and print as six bars.
        assertEquals(K + "reload ||||||\ncommands.reload.success", run("immersivesmithing reload"));
        // The packs hold no iron sword recipe: the one added above is gone.
        assertTrue(SmithingData.current().recipesProducing(Items.f_42383_).isEmpty());
        // A good reload clears the stored error.
        assertFalse(run("immersivesmithing config").contains("config.error"));
    }

    @Test
    void reloadSendsTheNewConfigToTheClients() throws Exception {
        Path config = ServerConfigSource.status().activePath();
        String good = Files.readString(config);
        // Cleared first, so the search below finds only a packet sent by this reload.
        ModNetwork.CHANNEL.clearSent();
        try {
            Files.writeString(config, "[grindstone]\nscoreStep = 25\n");
            run("immersivesmithing reload");
        } finally {
            Files.writeString(config, good);
            // Reapplies the good file directly; the packet captured earlier still holds scoreStep
            // = 25.
            ServerConfigSource.reload();
        }
        ConfigSyncPacket synced = (ConfigSyncPacket) ModNetwork.CHANNEL.sentTo(host.player).stream()
                .filter(ConfigSyncPacket.class::isInstance).findFirst().orElseThrow();
        assertTrue(new String(synced.toml(), StandardCharsets.UTF_8).contains("scoreStep = 25"));
    }

    @Test
    void configShowsTheSourceThePathsAndTheLastError(@TempDir Path dir) throws Exception {
        Path world = ServerConfigSource.status().activePath();
        assertEquals(K + "config.source WORLD|" + world + "|||||\n" + K + "config.shared_absent "
                + ServerConfigSource.sharedPath() + "||||||", run("immersivesmithing config"));
        // Taken before rebinding, so restore in finally returns the real source whatever the
        // assertions do.
        ServerConfigSource.Snapshot before = ServerConfigSource.snapshot();
        Path shared = Files.writeString(dir.resolve("shared.toml"), "x = [\n");
        Path copy = Files.copy(world, dir.resolve("world.toml"));
        try {
            ServerConfigSource.bindForTest(shared, copy);
            String out = run("immersivesmithing config");
            assertTrue(out.startsWith(K + "config.source SHARED_INVALID|" + copy + "|"), out);
            assertTrue(out.contains(K + "config.shared_present " + shared), out);
            assertTrue(out.contains(K + "config.error " + shared + " (line 1) cannot be read"), out);
            // An empty file is valid TOML, so after binding again the shared file is chosen as
            // SHARED with its own path.
            Files.writeString(shared, "");
            ServerConfigSource.bindForTest(shared, copy);
            assertTrue(run("immersivesmithing config").startsWith(K + "config.source SHARED|" + shared + "|"));
        } finally {
            ServerConfigSource.restore(before);
        }
    }

    @Test
    void materialShowsFamilyAmbiguityRecyclingOrNone() {
        String out = run("immersivesmithing material minecraft:iron_ingot");
        assertTrue(out.startsWith(K + "material.source ")
                && out.endsWith("|minecraft:iron|9|minecraft:iron_ingot||"), out);
        out = run("immersivesmithing material minecraft:copper_ingot");
        assertTrue(out.endsWith("|minecraft:copper|9|minecraft:copper_ingot||"), out);
        // Every shipped metal's cast pieces are among its sources.
        List<String> report = SmithingData.current().report().lines();
        assertFalse(report.stream().anyMatch(l -> l.contains("Casting")), String.join("\n", report));
        // Turns the steel provider on; markDirty on the next line makes the data ask the providers
        // again.
        otherIron = true;
        SmithingData.markDirty();
        assertTrue(run("immersivesmithing material minecraft:iron_ingot").startsWith(K + "material.ambiguous "));
        // Cleared before swordRecipe marks the data dirty, so the sword resolves only to
        // minecraft:iron.
        otherIron = false;
        swordRecipe();
        out = run("immersivesmithing material minecraft:iron_sword");
        assertTrue(out.startsWith(K + "material.recyclable ")
                && out.endsWith("|minecraft:iron|18|18|recipe immersive_smithing:auto/test/iron_sword||"), out);
        assertTrue(run("immersivesmithing material minecraft:stick").startsWith(K + "material.none "));
        String bad = run("immersivesmithing material minecraft:no_such_item");
        // The error and the <--[HERE] marker come from the item argument, before the job itself
        // runs.
        assertTrue(bad.contains("Unknown item 'minecraft:no_such_item'") && bad.contains("<--[HERE]"), bad);
    }

    @Test
    void recipeListsForgeRecipesSuppressedNativesAndDecisions() throws Exception {
        swordRecipe();
        String out = run("immersivesmithing recipe minecraft:iron_sword");
        // The forge recipe (family, units, patterns), its extra stick, its source; the native one it replaced.
        assertTrue(out.startsWith(K + "recipe.auto immersive_smithing:auto/test/iron_sword|minecraft:iron|18|"
                + "immersive_smithing:sword|immersive_smithing:sword||"), out);
        for (String line : List.of("recipe.auxiliary 1|Stick|", "recipe.source " + SWORD, "recipe.suppressed " + SWORD,
                "recipe.decision " + SWORD + " (minecraft:crafting_shaped, native): disabled")) {
            assertTrue(out.contains(K + line), line);
        }
        // A level-4 source whose messages are dropped, used to read the command's return value
        // directly.
        CommandSourceStack source = new CommandSourceStack(host.server, host.player, 4, m -> { });
        assertEquals(1, host.commands.execute("immersivesmithing recipe minecraft:iron_sword", source));
        assertEquals(0, host.commands.execute("immersivesmithing recipe minecraft:stick", source));
    }

    @Test
    void qualityShowsTheHeldItemsGradeOrFailsOnAnEmptyHand() {
        assertTrue(run("immersivesmithing quality").startsWith(K + "quality.none "));
        ItemStack sword = new ItemStack(Items.f_42383_);
        new QualityData(90, 80, false).apply(sword);
        host.player.m_21008_(InteractionHand.MAIN_HAND, sword);
        String out = run("immersivesmithing quality");
        assertTrue(out.startsWith(K + "quality.info ") && out.endsWith("|90|80|false|1.430|1.180"), out);
    }

    @Test
    void reportProcessAndCatalogWriteIntoTheServersLogs() throws Exception {
        for (String file : List.of("compatibility_report.txt", "process_report.txt", "catalog_minecraft.json")) {
            // Deleted first, so the existence checks below prove that this run wrote the files.
            Files.deleteIfExists(logs.resolve("immersive_smithing_" + file));
        }
        assertTrue(run("immersivesmithing report").startsWith(K + "report "));
        assertTrue(Files.exists(logs.resolve("immersive_smithing_compatibility_report.txt")));
        assertTrue(run("immersivesmithing process").startsWith(K + "process.written "
                + logs.resolve("immersive_smithing_process_report.txt")));
        assertTrue(run("immersivesmithing catalog minecraft").startsWith(K + "catalog minecraft|"));
        assertTrue(Files.readString(logs.resolve("immersive_smithing_catalog_minecraft.json"))
                .contains("\"version\": \"1.20.1\""));
        CommandSourceStack source = new CommandSourceStack(host.server, host.player, 4, m -> { });
        assertEquals(List.of("minecraft"), host.commands.getCompletionSuggestions("immersivesmithing catalog mi",
                source).get().getList().stream().map(s -> s.getText()).toList());
    }

    @Test
    void sessionListsPatternBooksAndWorkLeases() {
        assertEquals(K + "session.none ||||||", run("immersivesmithing session"));
        BlockPos forgePos = new BlockPos(40, 64, 40);
        // A forge block is placed first, so the block entity fetched on the next line exists and
        // has the right type.
        host.server.m_129783_().m_46597_(forgePos, ModItems.SMITHS_FORGE_BLOCK.get().m_49966_());
        SessionManager.openForge(host.player, (SmithsForgeBlockEntity) host.server.m_129783_().m_7702_(forgePos),
                InteractionHand.MAIN_HAND, SmithingTier.IRON);
        WorkLeases.acquire(host.player, new BlockPos(44, 64, 40), WorkLeases.Station.ANVIL, true);
        // Drops packets that opening the forge sent to the host, so they cannot mix into what the
        // command sends.
        host.sent.clear();
        try {
            assertEquals(K + "session.entry Dev|pattern_book|40, 64, 40|minecraft:overworld|-||\n" + K
                    + "session.entry Dev|anvil|44, 64, 40|minecraft:overworld|focused||",
                    run("immersivesmithing session"));
        } finally {
            // In finally, so a failed assertion cannot leave an open session or a held lease for
            // later tests.
            SessionManager.onLogout(host.player);
            WorkLeases.release(host.player, null);
        }
    }

    @Test
    void aPlayerBelowLevelTwoCanRunNone() {
        host.player.permissionLevel = 0;
        for (String job : List.of("reload", "config", "material minecraft:iron_ingot", "recipe minecraft:iron_sword",
                "quality", "report", "process", "catalog minecraft", "session")) {
            assertTrue(run("immersivesmithing " + job).startsWith("Unknown or incomplete command"), job);
        }
    }
}
