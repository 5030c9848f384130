/*
 * Checks EpicMixinPlugin's shouldApplyMixin gate and the mixin config shipped in the built output.
 * Mixins tied to another mod apply only while that mod is declared in ModList at one exact version
 * string, and vanilla mixins apply with no mods declared. ModList declarations are global, so
 * forget() undeclares all five mod ids after each test. The last test reads the manifest next to
 * the plugin class, follows its MixinConfigs entry, and checks the plugin name, the package and
 * that every listed mixin class exists.
 */
package com.selradex.immersivesmithing.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.jar.Manifest;

import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EpicMixinPluginTest {
    /**
     * Each of these needs its mod at one specific version; none applies with no mods declared.
     */
    private static final List<String> GATED = List.of("ArtilleryShotMixin", "ArtilleryThrownEntityMixin",
            "BoomsticksShotMixin", "BoomsticksThrownDamageMixin", "EpicHeraldryNameMixin",
            "EpicDecorationNameMixin", "QuickSwapPacketMixin", "ThirtyYearsWarGunMixin");
    private final EpicMixinPlugin plugin = new EpicMixinPlugin();

    private boolean applies(String mixin) {
        // Names are joined to the mixin package, so an entry like "client.CameraMixin" falls in a
        // subpackage. The test gives every mixin the same target name.
        return plugin.shouldApplyMixin("some.Target", "com.selradex.immersivesmithing.mixin." + mixin);
    }

    @AfterEach
    void forget() {
        // These five ids cover every gated mixin, and undeclaring them resets ModList for the next
        // test.
        List.of("artillery_addon", "medieval_boomsticks", "magistuarmory", "quick_swap", "thirtyyearswar")
                .forEach(ModList::undeclare);
    }

    @Test
    void gatedMixinsApplyOnlyAtTheirNamedVersions() {
        GATED.forEach(m -> assertFalse(applies(m), m + " without its mod"));
        ModList.declare("artillery_addon", "1.16.2");
        ModList.declare("medieval_boomsticks", "1.01");
        ModList.declare("magistuarmory", "10.15");
        ModList.declare("quick_swap", "0.1.0");
        ModList.declare("thirtyyearswar", "1.3");
        GATED.forEach(m -> assertTrue(applies(m), m + " at its version"));
        // Declaring again replaces the version. BoomsticksThrownStackMixin wants 1.2, a different
        // version from the one BoomsticksShotMixin accepts.
        ModList.declare("medieval_boomsticks", "1.2");
        assertTrue(applies("BoomsticksThrownStackMixin"));
        // exact strings: 1.2.0 is another version
        ModList.declare("medieval_boomsticks", "1.2.0");
        // 1.4 is not the version ThirtyYearsWarGunMixin names.
        ModList.declare("thirtyyearswar", "1.4");
        assertFalse(applies("BoomsticksShotMixin"));
        assertFalse(applies("ThirtyYearsWarGunMixin"));
        // quick_swap is still at 0.1.0, so changing other mods leaves its mixin applying.
        assertTrue(applies("QuickSwapPacketMixin"));
    }

    @Test
    void vanillaMixinsAlwaysApply() {
        // No mods are declared here, so these apply without any gate.
        assertTrue(applies("CraftingMenuMixin"));
        assertTrue(applies("client.CameraMixin"));
        assertTrue(applies("client.HumanoidModelMixin"));
    }

    @Test
    void jarNamesAConfigWhoseMixinsAndPluginExist() throws Exception {
        // the mod's own output folder, not the first manifest on the class path
        URL root = EpicMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation();
        // The manifest is resolved against the plugin's own code location rather than looked up by
        // name.
        Manifest manifest = new Manifest(new URL(root, "META-INF/MANIFEST.MF").openStream());
        // The MixinConfigs attribute gives the config's path relative to that same root.
        String name = manifest.getMainAttributes().getValue("MixinConfigs");
        JsonObject config;
        try (Reader in = new InputStreamReader(new URL(root, name).openStream(), StandardCharsets.UTF_8)) {
            config = JsonParser.parseReader(in).getAsJsonObject();
        }
        assertEquals(EpicMixinPlugin.class.getName(), config.get("plugin").getAsString());
        String pkg = config.get("package").getAsString();
        assertEquals(EpicMixinPlugin.class.getPackageName(), pkg);
        // Both the "mixins" and "client" arrays are checked. Each entry becomes a class resource
        // path: for example, "client.CameraMixin" becomes
        // /com/selradex/immersivesmithing/mixin/client/CameraMixin.class.
        for (String side : List.of("mixins", "client")) {
            config.getAsJsonArray(side).forEach(m -> assertTrue(getClass().getResource(
                    "/" + (pkg + "." + m.getAsString()).replace('.', '/') + ".class") != null, m.getAsString()));
        }
    }
}
