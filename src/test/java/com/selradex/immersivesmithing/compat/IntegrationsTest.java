/*
 * Checks three parts of mod compatibility: the config switches that turn integrations and their
 * compat recipes off and give the reason, the immersive_smithing:mod_version recipe condition, and
 * coverage policy files feeding the weapon catalog. Two test items are registered under covtest
 * when the class loads, and ModList.declare pretends covtest is installed at a chosen version.
 * After each test, restore turns every switch back on, undeclares covtest and loads an empty
 * policy set, so one test's state does not reach the next.
 */
package com.selradex.immersivesmithing.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.recipe.WeaponCatalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class IntegrationsTest {
    private static final Item RELIC = item("relic");
    private static final Item PIKE = item("pike");

    private static Item item(String path) {
        // Registered once in the built-in item registry, so the catalog for covtest finds exactly
        // these two items.
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("covtest", path), new Item(new Item.Properties()));
    }

    private static ResourceLocation compat(String path) {
        // Compat recipes live under immersive_smithing:compat/<namespace>/<path>; the namespace
        // segment picks the integration.
        return new ResourceLocation("immersive_smithing", "compat/" + path);
    }

    private static boolean holds(String versions) {
        // Wraps one mod_version condition for covtest in a conditions array; versions is a range
        // such as [1.2,2.0), which includes 1.2 and excludes 2.0.
        JsonObject json = JsonParser.parseString("{\"conditions\":[{\"type\":\"immersive_smithing:mod_version\","
                + "\"modid\":\"covtest\",\"versions\":\"" + versions + "\"}]}").getAsJsonObject();
        return CraftingHelper.processConditions(json, "conditions", ICondition.IContext.EMPTY);
    }

    @BeforeAll
    static void boot() {
        Host.boot();
    }

    @AfterEach
    void restore() {
        ServerConfig.EPIC_FIGHT_INTEGRATION.set(true);
        ServerConfig.EPIC_KNIGHTS_DISABLED_ADDONS.set(List.of());
        ServerConfig.SPARTAN_WEAPONRY_INTEGRATION.set(true);
        ModList.undeclare("covtest");
        // Applying an empty file map drops the policies loaded by the coverage test.
        new CoveragePolicies(ICondition.IContext.EMPTY).m_5787_(Map.of(), null, null);
    }

    @Test
    void switchesTurnRecipesOffAndSayWhy() {
        assertTrue(Integrations.enabled("epicfight"));
        assertNull(Integrations.compatRecipeDisabled(compat("epicfight/longsword")));
        ServerConfig.EPIC_FIGHT_INTEGRATION.set(false);
        ServerConfig.EPIC_KNIGHTS_DISABLED_ADDONS.set(List.of("slavicarmory"));
        ServerConfig.SPARTAN_WEAPONRY_INTEGRATION.set(false);

        assertFalse(Integrations.enabled("epicfight"));
        assertFalse(Integrations.enabled("slavicarmory"));
        // Only the addons named in the list are off; other Epic Knights namespaces stay on.
        assertTrue(Integrations.enabled("magistuarmory"));
        assertTrue(Integrations.disabledNamespaces().containsAll(List.of("epicfight", "slavicarmory")));
        assertFalse(Integrations.curatedNamespaces().contains("epicfight"));
        assertEquals("Epic Fight integration is disabled in the config (epicfight)",
                Integrations.compatRecipeDisabled(compat("epicfight/longsword")));
        assertEquals("Epic Knights integration is disabled in the config (slavicarmory)",
                Integrations.compatRecipeDisabled(compat("slavicarmory/mace")));
        // configKey names the exact setting and value to change, for use in messages.
        assertEquals("integrations.epicKnightsDisabledAddons = slavicarmory", Integrations.configKey("slavicarmory"));
        assertEquals("Spartan Weaponry integration is disabled in the config",
                Integrations.compatRecipeDisabled(compat("spartanweaponry/glaive")));
        assertNull(Integrations.compatRecipeDisabled(compat("magistuarmory/armet")));
        // not a compat recipe
        assertNull(Integrations.compatRecipeDisabled(new ResourceLocation("immersive_smithing", "epicfight/longsword")));
        assertNull(Integrations.compatRecipeDisabled(compat("epicfight")));
    }

    @Test
    void modVersionConditionTestsTheRange() {
        assertFalse(holds("[1.0,)"), "mod absent");
        ModList.declare("covtest", "1.5");
        assertTrue(holds("[1.2,2.0)"));
        assertFalse(holds("[2.0,)"));
        assertFalse(holds("[1.2"), "malformed range");
    }

    @Test
    void coveragePoliciesClassifyTheModsItemsInTheCatalog() {
        ModList.declare("covtest", "2.0");
        Map<ResourceLocation, JsonElement> files = Map.of(
                new ResourceLocation("covtest", "current"), JsonParser.parseString("{\"mod\":\"covtest\","
                        + "\"tested_version\":\"2.0\",\"policies\":[{\"disposition\":\"protected_loot\","
                        + "\"reason\":\"boss drop only\",\"items\":[\"#covtest:Unparsed\",\"covtest:relic\"]}]}"),
                new ResourceLocation("covtest", "old"), JsonParser.parseString("{\"conditions\":[{\"type\":"
                        + "\"immersive_smithing:mod_version\",\"modid\":\"covtest\",\"versions\":\"[1,2)\"}],"
                        + "\"mod\":\"covtest\",\"tested_version\":\"1.0\",\"policies\":[{\"disposition\":"
                        + "\"missing_support\",\"reason\":\"old\",\"items\":[\"covtest:pike\"]}]}"));
        // The context and the two trailing arguments are not needed to apply an in-memory file
        // map.
        new CoveragePolicies(ICondition.IContext.EMPTY).m_5787_(files, null, null);

        assertEquals(CoverageDisposition.PROTECTED_LOOT, CoveragePolicies.policy(RELIC).orElseThrow().disposition());
        assertTrue(CoveragePolicies.policy(PIKE).isEmpty());
        JsonObject catalog = WeaponCatalog.build("covtest", RegistryAccess.BUILTIN);
        // tested_version comes from the policy file that applied.
        assertEquals("2.0", catalog.get("tested_version").getAsString());
        Map<String, String> dispositions = new HashMap<>();
        catalog.getAsJsonArray("items").forEach(e -> dispositions.put(e.getAsJsonObject().get("id").getAsString(),
                e.getAsJsonObject().get("disposition").getAsString()));
        assertEquals(Map.of("covtest:relic", "protected_loot", "covtest:pike", "non_equipment"), dispositions);
    }
}
