/*
 * Checks the process profiles bundled with the mod and the error path for a bad data pack file.
 * After boot, no problems are listed, every bundled profile id resolves and the sword pattern maps
 * to straight_blade. A temporary pack holding a profile with no operations is then loaded; it must
 * give exactly one problem line and appear in the written report.
 */
package com.selradex.immersivesmithing.work;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selradex.immersivesmithing.ImmersiveSmithing;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraftforge.common.crafting.conditions.ConditionContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The bundled process profiles load through the start's reload; a malformed pack file is reported. */
class ProcessProfilesTest {

    @Test
    void bundledProfilesLoadAndMalformedOneIsReported(@TempDir Path pack) throws Exception {
        Host host = Host.boot();
        assertEquals(List.of(), ProcessProfiles.problems());
        for (String id : List.of("straight_blade", "short_blade", "curved_blade", "curved_thrown", "polearm_head",
                "chopping_head", "pick_head", "hammer_head", "digging_plate", "armor_plate", "shield_hardware",
                "ranged_hardware", "generic")) {
            assertTrue(ProcessProfiles.find(ImmersiveSmithing.id(id)) != null, id);
        }
        assertEquals(ImmersiveSmithing.id("straight_blade"),
                ProcessProfiles.forPattern(ImmersiveSmithing.id("sword")).id());

        Path dir = Files.createDirectories(pack.resolve("data/test/immersive_smithing/process_profiles"));
        // An empty operations array is the file's only fault, which gives the single problem line
        // checked below.
        Files.writeString(dir.resolve("broken.json"), "{\"operations\": []}");
        // The finally block reloads without the extra pack even if an assertion fails, so the
        // static problem list is empty again for later tests.
        try {
            reload(host, List.of(pack));
            assertEquals(List.of("test:broken: operations: at least one operation is required"), ProcessProfiles.problems());
            String report = Files.readString(ProcessReport.write(pack));
            assertTrue(report.contains("rejected profile files: \n  test:broken: operations: at least one"), report);
        } finally {
            reload(host, List.of());
        }
        assertEquals(List.of(), ProcessProfiles.problems());
    }

    private static void reload(Host host, List<Path> packs) {
        // Runs only the process profile loader over the classpath data plus the given pack
        // directories.
        PreparableReloadListener.reloadAll(
                new ClasspathResourceManager("data", ProcessProfilesTest.class.getClassLoader(), packs),
                List.of(new ProcessProfiles.Loader(new ConditionContext(host.server.m_206579_()))));
    }
}
