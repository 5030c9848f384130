/*
 * Checks that material families load from data files into a MaterialRegistry that maps each listed
 * item to a family and a unit count, and that recycling values, unit wording and the compatibility
 * report all read from it. boot() starts the host once and keeps the registry the start-up reload
 * built. load() gathers the shipped iron file, an inline bronze family and any extra files, runs
 * MaterialRegistry.Loader on them, and returns SmithingData.current(), so each call replaces the
 * registry every later reader sees. Item tag bindings are global, so the tests set them before
 * load and rebind them to empty when done.
 */
package com.selradex.immersivesmithing.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.recipe.CompatibilityReport;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.work.ProcessResolver;
import com.selradex.immersivesmithing.work.ThermalProfile;

import host.Host;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.crafting.conditions.ICondition;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MaterialsTest {

    /**
     * The shipped iron file is stored under immersive_smithing:iron, yet lookups report this id,
     * so that file names its family itself.
     */
    static final ResourceLocation IRON = new ResourceLocation("minecraft", "iron");
    static final ResourceLocation BRONZE = new ResourceLocation("test", "bronze");

    /** The item under this id, registered plainly when the game has none. */
    static Item item(String namespace, String path) {
        ResourceLocation id = new ResourceLocation(namespace, path);
        // An id that is already taken gives back the existing item, so load() and the tests can
        // ask for test:bronze_sword or test:bronze_ingot any number of times and always get one
        // Item.
        return BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id)
                : Registry.m_122965_(BuiltInRegistries.f_257033_, id, new Item(new Item.Properties()));
    }

    /** The jar's families, as the start's data reload loaded them. */
    static MaterialRegistry started;

    @BeforeAll
    static void boot() {
        Host.boot();
        // This is read before any test calls load(), so it keeps the start's registry even after
        // later reloads replace the current one.
        started = SmithingData.current().materials();
    }

    static JsonElement json(String text) {
        return JsonParser.parseString(text);
    }

    /** The shipped iron family, a bronze family and whatever else a test adds, loaded as a data pack reload would. */
    static MaterialRegistry load(Map<String, String> extra) {
        // The bronze file lists test:bronze_sword as a source, so the item is made to exist before
        // the loader reads that file.
        item("test", "bronze_sword");
        Map<ResourceLocation, JsonElement> files = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so the loader always gets iron first, then
        // bronze, then the extras in their map's order.
        files.put(new ResourceLocation("immersive_smithing", "iron"), JsonParser.parseReader(new InputStreamReader(
                MaterialsTest.class.getResourceAsStream("/data/immersive_smithing/immersive_smithing/materials/iron.json"),
                StandardCharsets.UTF_8)));
        // This file has no "family" key, and its lookups come back as BRONZE, so the family takes
        // the file's own id. The tag source counts 9 units per item and the sword counts 18.
        files.put(BRONZE, json("{\"sources\": [{\"item\": \"#test:bronze_stock\", \"units\": 9},"
                + " {\"item\": \"test:bronze_sword\", \"units\": 18}], \"tint\": 12345}"));
        // Each extra file goes under the test namespace, with its map key as the path.
        extra.forEach((name, text) -> files.put(new ResourceLocation("test", name), json(text)));
        // The loader runs directly with an empty condition context and nulls for the other two
        // arguments. Its result is read back through SmithingData rather than from this call.
        new MaterialRegistry.Loader(ICondition.IContext.EMPTY).apply(files, null, null);
        return SmithingData.current().materials();
    }

    @Test
    void listedItemsResolveToTheirFamilyAndSharedOnesAreAmbiguous() {
        for (Item item : List.of(Items.f_42416_, Items.f_42749_, Items.f_41913_)) {
            assertEquals(IRON, started.lookup(item).family());
        }
        // Nine units make an ingot, so 1 is a single nugget and 81 is nine ingots' worth.
        assertEquals(List.of(9, 1, 81), List.of(started.lookup(Items.f_42416_).units(),
                started.lookup(Items.f_42749_).units(), started.lookup(Items.f_41913_).units()));
        // Only the shipped netherite family is checked here: it must name a fuel tag.
        assertTrue(started.family(new ResourceLocation("minecraft", "netherite")).orElseThrow().requiredFuelTag() != null);

        Item bronzeIngot = item("test", "bronze_ingot");
        Item shared = item("test", "shared_ingot");
        // The shared ingot enters bronze through the bound tag and is also listed by pewter below,
        // which is how the ambiguous case is built.
        ItemTags.bind(Map.of(new ResourceLocation("test", "bronze_stock"), Set.of(bronzeIngot, shared)));
        // "broken" lists an unknown item at zero units, so its file is dropped.
        MaterialRegistry registry = load(Map.of(
                "pewter", "{\"family\": \"test:pewter\", \"sources\": [{\"item\": \"test:shared_ingot\", \"units\": 9}]}",
                "broken", "{\"family\": \"test:broken\", \"sources\": [{\"item\": \"test:x\", \"units\": 0}]}"));

        // An Entry keeps the source string as the file wrote it: a plain item id for the nugget,
        // and the tag string for an item matched through a tag.
        assertEquals(new MaterialRegistry.Entry(IRON, 1, "minecraft:iron_nugget"), registry.lookup(Items.f_42749_));
        assertEquals(new MaterialRegistry.Entry(BRONZE, 9, "#test:bronze_stock"), registry.lookup(bronzeIngot));
        // Listed by bronze (through its tag) and by pewter: neither family owns it.
        assertNull(registry.lookup(shared));
        assertTrue(registry.isAmbiguous(shared));
        // The broken file is left out; the others load.
        assertTrue(registry.family(new ResourceLocation("test", "broken")).isEmpty());

        // These values come from the shipped iron JSON after a reload, not from the start's
        // registry.
        MaterialFamily iron = registry.family(IRON).orElseThrow();
        assertEquals(0xD8D8D8, iron.tint());
        assertEquals("forge", iron.upgradePolicy().id());
        assertEquals(Items.f_42416_, iron.casting().offered(true).get(0).item());
        // Loading also fills ProcessResolver's thermal table, and iron gets the default profile.
        assertEquals(ThermalProfile.DEFAULT, ProcessResolver.materialThermals().get(IRON));
        assertEquals("Iron", iron.displayName().getString());
    }

    @Test
    void recordedValueIsReadBackUnrecordedFallsBackAndNonRecyclableHasNone() {
        // With no tags bound, bronze_stock matches nothing, and the sword resolves only because it
        // is listed directly.
        ItemTags.bind(Map.of());
        load(Map.of());
        ItemStack sword = new ItemStack(item("test", "bronze_sword"));
        // An unrecorded sword falls back to its listed base value of 18 units.
        assertEquals(Optional.of(new RecyclingValue(BRONZE, 18, "test:bronze_sword")),
                MaterialResolver.recyclingValue(sword));

        // A smithed piece returns what its record says, never more than its base value.
        RecyclingData.record(sword, BRONZE, 12);
        assertEquals(12, MaterialResolver.recyclingValue(sword).orElseThrow().units());
        // A record of 40 is capped at the base 18.
        RecyclingData.record(sword, BRONZE, 40);
        assertEquals(18, MaterialResolver.recyclingValue(sword).orElseThrow().units());
        // Recorded for another family: nothing.
        RecyclingData.record(sword, IRON, 12);
        assertTrue(MaterialResolver.recyclingValue(sword).isEmpty());

        ItemStack block = new ItemStack(Items.f_41913_);
        // The block has no record, so it gets its base value of 81.
        assertEquals(81, MaterialResolver.recyclingValue(block).orElseThrow().units());
        // Binding non_recyclable to the block's item removes its value completely. The unbind that
        // follows keeps the tag from reaching other tests.
        ItemTags.bind(Map.of(new ResourceLocation("immersive_smithing", "non_recyclable"), List.of(block.m_41720_())));
        assertTrue(MaterialResolver.recyclingValue(block).isEmpty());
        ItemTags.bind(Map.of());
    }

    @Test
    void unitsReadAsIngotsAndNuggets() {
        // 20 units is 2×9 + 2, which reads as two ingots and two nuggets.
        assertEquals("2 ingots and 2 nuggets", MaterialUnits.describe(20).getString());
        assertEquals("1 ingot", MaterialUnits.describe(9).getString());
        // A negative count reads as zero nuggets.
        assertEquals("0 nuggets", MaterialUnits.describe(-3).getString());
    }

    @Test
    void reportNotesASecondDefinitionOfAFamily() {
        // A second file names minecraft:iron again, this time with no sources.
        load(Map.of("iron_again", "{\"family\": \"minecraft:iron\", \"sources\": []}"));
        CompatibilityReport report = new CompatibilityReport();
        // build writes its findings into the report. The assertion prints every line if the
        // duplicate message is missing.
        MaterialRegistry.build(report);
        assertTrue(String.join("\n", report.lines()).contains("minecraft:iron is defined twice"), report.lines().toString());
    }
}
