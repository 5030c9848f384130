/*
 * Tests how SmithingData turns recipes in the server's RecipeManager into forge recipes and
 * records a decision for each one. Each test adds recipes to a fresh manager with `with`, which
 * marks the data dirty and reads `SmithingData.current()`. It then checks the generated
 * SmithingRecipe values, which native recipes were suppressed or retained, and the report lines.
 * Config lists, policy files and API hooks that a test changes are reset in `finally` blocks,
 * because they are static and would leak into later tests. The last test covers taking auxiliary
 * items from the player's inventory into escrow and binding them to a recipe.
 */
package com.selradex.immersivesmithing.recipe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.api.ImmersiveSmithingAPI;
import com.selradex.immersivesmithing.api.SmithingStation;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.minigame.EquipmentClassifier;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.work.AnvilActions;
import com.selradex.immersivesmithing.work.ProcessResolver;

import host.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.crafting.conditions.ConditionContext;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The forge recipe jobs, each started where the game would: a recipe in the server's RecipeManager. */
class SmithingDataTest {
    /**
     * Test swords registered with fixed max durabilities; the upgrade test scales wear between
     * 1561 and 2031.
     */
    private static final Item DIAMOND_SWORD = item("rec_diamond_sword", 1561);
    private static final Item NETHERITE_SWORD = item("rec_netherite_sword", 2031);
    private static final Item API_BLADE = item("rec_api_blade", 300);
    /**
     * The API hooks registered in the API test check this flag, so once it is false they give
     * their neutral answers and do not affect other tests.
     */
    private static boolean apiOn;
    private static Host host;
    /**
     * Native recipes captured once at boot, before any test adds its own; every test starts from
     * this list.
     */
    private static List<Recipe<?>> natives;

    /**
     * The list is copied into a new ArrayList, so later manager changes cannot alter the baseline
     * each test rebuilds from.
     */
    @BeforeAll
    static void boot() {
        host = Host.boot();
        natives = new ArrayList<>(SmithingData.current().sourceRecipes());
    }

    /**
     * A new manager filled with only the natives replaces the server's one, so recipes added or
     * suppressed by an earlier test are gone.
     */
    @BeforeEach
    void freshRecipes() {
        RecipeManager manager = new RecipeManager();
        manager.m_44024_(natives);
        host.server.setRecipeManager(manager);
    }

    /**
     * Puts the natives-only manager back and marks the data dirty, so whatever reads SmithingData
     * after this class does not see test recipes.
     */
    @AfterAll
    static void restore() {
        new SmithingDataTest().freshRecipes();
        SmithingData.markDirty();
    }

    private static Item item(String name, int durability) {
        return Registry.m_122965_(BuiltInRegistries.f_257033_, new ResourceLocation("test", name),
                new SwordItem(6.0F, -2.4F, new Item.Properties().m_41503_(durability)));
    }

    /**
     * Single quotes are swapped for double quotes so the JSON can be written inline; as a result,
     * JSON values passed here cannot contain an apostrophe.
     */
    private static Recipe<?> recipe(String id, String json) {
        JsonObject object = JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject();
        return RecipeManager.m_44045_(new ResourceLocation(id), object);
    }

    /**
     * Builds a shaped recipe with two metal slots over a stick; the metal item id and the result
     * id are spliced into the JSON.
     */
    private static Recipe<?> sword(String id, String metal, String result) {
        return recipe(id, "{'type':'minecraft:crafting_shaped','pattern':['#','#','/'],'key':{'#':{'item':'" + metal
                + "'},'/':{'item':'minecraft:stick'}},'result':{'item':'" + result + "'}}");
    }

    /**
     * The recipes go into the server's live manager first, then the data is marked dirty, so that
     * current() is called only after the change.
     */
    private static SmithingData with(Recipe<?>... recipes) {
        for (Recipe<?> recipe : recipes) host.server.m_129894_().add(recipe);
        SmithingData.markDirty();
        return SmithingData.current();
    }

    /**
     * Matches on the string form of the decision's recipe id and takes the first match; a missing
     * decision throws, which fails the test.
     */
    private static RecipeDecisions.Decision decision(SmithingData data, Item item, String recipe) {
        return data.decisionsFor(item).stream().filter(d -> String.valueOf(d.recipe()).equals(recipe))
                .findFirst().orElseThrow();
    }

    @Test
    void shapedIronSwordBecomesForgeRecipe() {
        SmithingData data = with(sword("test:iron_sword", "minecraft:iron_ingot", "minecraft:iron_sword"));

        SmithingRecipe forged = data.recipesProducing(Items.f_42383_).get(0);
        assertEquals(new ResourceLocation("minecraft", "iron"), forged.family());
        // Two metal slots give 18 units here, and one metal addition gives 9 in the upgrade test;
        // both fit 9 units per metal input.
        assertEquals(18, forged.metalUnits());
        assertEquals(new ResourceLocation("immersive_smithing", "sword"), forged.anvilPattern());
        assertTrue(forged.isAuto());
        assertEquals(1, forged.auxiliary().get(0).count());
        assertEquals(new ResourceLocation("immersive_smithing", "straight_blade"), ProcessResolver.resolve(forged).id());
        // The native recipe is taken out of the manager, the forge recipe put in.
        assertEquals(Items.f_42383_, data.suppressedRecipes().get(new ResourceLocation("test:iron_sword")));
        RecipeManager manager = host.server.m_129894_();
        assertTrue(manager.m_44043_(new ResourceLocation("test:iron_sword")).isEmpty());
        // Only the generated forge recipe is listed under the smithing type, so nothing else in
        // the manager was converted.
        assertEquals(List.of(forged), manager.m_44013_(ModRecipeTypes.SMITHING.get()));
    }

    @Test
    void blacklistedRecipeAndModAreNotConverted() {
        // Blacklist entries match a whole recipe id, or only the namespace in the mod list;
        // `finally` empties both lists again.
        ServerConfig.RECIPE_BLACKLIST.set(List.of("test:listed_sword"));
        ServerConfig.MOD_BLACKLIST.set(List.of("blocked"));
        try {
            SmithingData data = with(sword("test:listed_sword", "minecraft:iron_ingot", "minecraft:iron_sword"),
                    sword("blocked:sword", "minecraft:iron_ingot", "minecraft:iron_sword"));
            assertTrue(data.recipes().isEmpty());
            // The selector names the config key and the entry that matched, and the report line
            // carries the same text in brackets.
            assertEquals("recipes.recipeBlacklist = test:listed_sword",
                    decision(data, Items.f_42383_, "test:listed_sword").selector());
            assertEquals("recipes.modBlacklist = blocked", decision(data, Items.f_42383_, "blocked:sword").selector());
            assertTrue(data.report().lines().stream().anyMatch(l -> l.contains("test:listed_sword")
                    && l.contains("skipped") && l.contains("[recipes.recipeBlacklist = test:listed_sword]")));
        } finally {
            ServerConfig.RECIPE_BLACKLIST.set(List.of());
            ServerConfig.MOD_BLACKLIST.set(List.of());
        }
    }

    @Test
    void netheriteUpgradeKeepsTheBaseData() {
        SmithingData data = with(recipe("test:netherite_sword", "{'type':'minecraft:smithing_transform',"
                + "'template':{'item':'minecraft:netherite_upgrade_smithing_template'},'base':{'item':'test:rec_diamond_sword'},"
                + "'addition':{'item':'minecraft:netherite_ingot'},'result':{'item':'test:rec_netherite_sword'}}"));

        SmithingRecipe upgrade = data.recipesProducing(NETHERITE_SWORD).get(0);
        assertEquals(new ResourceLocation("minecraft", "netherite"), upgrade.family());
        assertEquals(9, upgrade.metalUnits());
        // The upgrade consumes the base sword as equipment and keeps its data on the result.
        assertTrue(upgrade.keepsBaseData() && upgrade.auxiliary().get(0).consumesEquipment());
        ItemStack base = new ItemStack(DIAMOND_SWORD);
        base.m_41714_(Component.m_237113_("Oathkeeper"));
        // Wear scales with max durability: 156 of 1561 onto 2031 is about 202.97, and the result
        // rounds up to 203.
        base.m_41721_(156);
        ItemStack result = ResultAssembler.assemble(upgrade,
                List.of(base, new ItemStack(Items.f_265918_))).orElseThrow();
        assertEquals(NETHERITE_SWORD, result.m_41720_());
        assertEquals("Oathkeeper", result.m_41786_().getString());
        assertEquals(203, result.m_41773_());
    }

    @Test
    void dataPackRecipeLoadsAndIsListed() {
        SmithingRecipe loaded = (SmithingRecipe) recipe("test:plate", "{'type':'immersive_smithing:smithing',"
                + "'result':{'item':'minecraft:iron_chestplate'},'material':'minecraft:iron','metal_units':72,"
                + "'auxiliary':[{'ingredient':{'item':'minecraft:leather'},'count':2}],"
                + "'anvil_pattern':'immersive_smithing:chestplate','process_profile':'immersive_smithing:armor_plate'}");
        SmithingData data = with(loaded);

        assertEquals(List.of(loaded), data.recipesProducing(Items.f_42469_));
        assertEquals(loaded, data.recipe(new ResourceLocation("test:plate")));
        assertEquals(72, loaded.metalUnits());
        assertEquals(2, loaded.auxiliary().get(0).count());
        assertEquals(new ResourceLocation("immersive_smithing", "chestplate"), loaded.anvilPattern());
        assertFalse(loaded.isAuto());
        // Clients get it through the recipe sync.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // Writing to a buffer and reading back with the same serializer must keep units, auxiliary
        // count, result and process profile.
        ModRecipeTypes.SMITHING_SERIALIZER.get().m_6178_(buf, loaded);
        SmithingRecipe synced = ModRecipeTypes.SMITHING_SERIALIZER.get().m_8005_(loaded.m_6423_(), buf);
        assertEquals(List.of(72, 2, Items.f_42469_), List.of(synced.metalUnits(), synced.auxiliary().get(0).count(),
                synced.resultItem()));
        assertEquals(loaded.processProfile(), synced.processProfile());
    }

    @Test
    void policyFilesKeepOrReplaceTheNativeRecipe(@TempDir Path pack) throws Exception {
        // Policies are read from data/<namespace>/immersive_smithing/recipe_policies, and the file
        // name gives the recipe path, so kept_sword.json governs test:kept_sword.
        Path policies = Files.createDirectories(pack.resolve("data/test/immersive_smithing/recipe_policies"));
        Files.writeString(policies.resolve("kept_sword.json"), "{\"operation\":\"native\",\"reason\":\"pack keeps it\"}");
        Files.writeString(policies.resolve("forged_sword.json"), "{\"operation\":\"forge\"}");
        reloadPolicies(List.of(pack));
        try {
            SmithingData data = with(sword("test:kept_sword", "minecraft:iron_ingot", "minecraft:iron_sword"),
                    sword("test:forged_sword", "minecraft:iron_ingot", "minecraft:iron_sword"));
            // A "native" policy leaves the recipe in the manager and records its reason, while
            // "forge" lets it be converted and suppressed as usual.
            assertEquals("pack keeps it", data.retainedRecipes().get(new ResourceLocation("test:kept_sword")));
            assertTrue(host.server.m_129894_().m_44043_(new ResourceLocation("test:kept_sword")).isPresent());
            assertEquals(List.of(new ResourceLocation("test:forged_sword")),
                    data.recipes().stream().map(SmithingRecipe::sourceRecipe).toList());
            assertTrue(data.suppressedRecipes().containsKey(new ResourceLocation("test:forged_sword")));
        } finally {
            // Reloading with no packs clears the policies, so later tests run without them.
            reloadPolicies(List.of());
        }
    }

    /**
     * Runs the policy listener through a full reload over the classpath "data" resources plus the
     * given pack directories.
     */
    private static void reloadPolicies(List<Path> packs) {
        PreparableReloadListener.reloadAll(
                new ClasspathResourceManager("data", SmithingDataTest.class.getClassLoader(), packs),
                List.of(new SourceRecipePolicies(new ConditionContext(host.server.m_206579_()))));
    }

    @Test
    void reportIsWrittenWithEachDecision(@TempDir Path dir) throws Exception {
        SmithingData data = with(sword("test:iron_sword", "minecraft:iron_ingot", "minecraft:iron_sword"),
                sword("test:wood_sword", "minecraft:oak_planks", "minecraft:iron_sword"));

        // The report is written into the temp directory and read back from the returned path.
        String text = Files.readString(data.report().write(dir));
        // A converted recipe shows up twice, as the automatic "generated" entry and as the native
        // "disabled" entry; a recipe with no metal input is skipped with a reason.
        assertTrue(text.contains("test:iron_sword (minecraft:crafting_shaped, automatic): generated"
                + " -> immersive_smithing:auto/test/iron_sword"), text);
        assertTrue(text.contains("test:iron_sword (minecraft:crafting_shaped, native): disabled: replaced by the forge recipe"));
        assertTrue(text.contains("test:wood_sword (minecraft:crafting_shaped, automatic): skipped: no input is a registered metal"));
    }

    @Test
    void apiHooksChangeClassificationDenialUnitsAndRecovery() {
        // Each hook returns its neutral value (null, empty, units unchanged, 1.0) unless apiOn is
        // set and the item or station matches.
        ImmersiveSmithingAPI.registerEquipmentClassifier(s -> apiOn && s.m_150930_(API_BLADE)
                ? new ResourceLocation("immersive_smithing", "dagger") : null);
        ImmersiveSmithingAPI.registerRecipeGate((p, r) -> apiOn && r.resultItem() == API_BLADE
                ? Optional.of(Component.m_237113_("not yet")) : Optional.empty());
        ImmersiveSmithingAPI.registerCostModifier(new com.selradex.immersivesmithing.api.ISmithingCostModifier() {
            @Override
            public int metalUnits(net.minecraft.server.level.ServerPlayer smith, SmithingRecipe recipe, int units) {
                return apiOn && recipe.resultItem() == API_BLADE ? units - 9 : units;
            }
        });
        ImmersiveSmithingAPI.registerAssistSource((p, station) -> apiOn && station == SmithingStation.ANVIL ? 2.0 : 1.0);
        apiOn = true;
        try {
            SmithingRecipe blade = with(sword("test:api_blade", "minecraft:iron_ingot", "test:rec_api_blade"))
                    .recipesProducing(API_BLADE).get(0);
            assertEquals(new ResourceLocation("immersive_smithing", "dagger"), EquipmentClassifier.classify(new ItemStack(API_BLADE)));
            assertEquals(new ResourceLocation("immersive_smithing", "dagger"), blade.anvilPattern());
            assertEquals("not yet", ImmersiveSmithingAPI.recipeDenial(host.player, blade).orElseThrow().getString());
            // The cost modifier takes 9 off the 18 units the auto recipe would need, giving 9.
            assertEquals(9, ImmersiveSmithingAPI.metalUnits(host.player, blade));
            // An assist factor of 2.0 on the anvil halves recovery from 12 ticks to 6; once apiOn
            // is cleared, the factor is back to 1.0 and 12 is checked again.
            assertEquals(6, AnvilActions.recoveryTicks(host.player, SmithingTier.IRON, false));
        } finally {
            apiOn = false;
        }
        assertEquals(12, AnvilActions.recoveryTicks(host.player, SmithingTier.IRON, false));
    }

    @Test
    void detectionRulesSkipWhatCannotBeForged() {
        // Exclusion is by result item id, so the sword recipe producing the API blade is skipped
        // even though its inputs are valid.
        ServerConfig.AUTO_DETECT_EXCLUSIONS.set(List.of("test:rec_api_blade"));
        try {
            SmithingData data = with(
                    recipe("test:mixed2", "{'type':'minecraft:crafting_shapeless','ingredients':[{'item':'minecraft:iron_ingot'},"
                            + "{'item':'minecraft:gold_ingot'}],'result':{'item':'minecraft:iron_sword'}}"),
                    recipe("test:wet", "{'type':'minecraft:crafting_shapeless','ingredients':[{'item':'minecraft:iron_ingot'},"
                            + "{'item':'minecraft:water_bucket'}],'result':{'item':'minecraft:iron_sword'}}"),
                    recipe("test:block", "{'type':'minecraft:crafting_shapeless','ingredients':[{'item':'minecraft:iron_ingot'}],"
                            + "'result':{'item':'minecraft:iron_block'}}"),
                    sword("test:excluded", "minecraft:iron_ingot", "test:rec_api_blade"),
                    recipe("test:tin_upgrade", "{'type':'minecraft:smithing_transform','template':{'item':'minecraft:stick'},"
                            + "'base':{'item':'test:rec_diamond_sword'},'addition':{'item':'minecraft:diamond'},"
                            + "'result':{'item':'test:rec_netherite_sword'}}"));
            assertTrue(data.recipes().isEmpty());
            assertTrue(decision(data, Items.f_42383_, "test:mixed2").reason().startsWith("the inputs mix metal families"));
            assertEquals("an input leaves a remainder in the grid", decision(data, Items.f_42383_, "test:wet").reason());
            // The block recipe gets no decision at all for its result, unlike the others, which
            // are skipped with a reason.
            assertTrue(data.decisionsFor(Items.f_41913_).isEmpty());
            assertEquals("recipes.autoDetectExclusions = test:rec_api_blade",
                    decision(data, API_BLADE, "test:excluded").selector());
            // A smithing upgrade whose addition is not a registered metal is kept as a native
            // recipe, and the retained map holds the reason.
            assertEquals("the addition minecraft:diamond is not a registered metal",
                    data.retainedRecipes().get(new ResourceLocation("test:tin_upgrade")));
        } finally {
            ServerConfig.AUTO_DETECT_EXCLUSIONS.set(List.of());
        }
    }

    @Test
    void explicitRecipeClaimsItsNativeAndStopsDetection() {
        SmithingData data = with(sword("test:iron_sword", "minecraft:iron_ingot", "minecraft:iron_sword"),
                sword("test:other_sword", "minecraft:iron_ingot", "minecraft:iron_sword"),
                recipe("test:forge_sword", "{'type':'immersive_smithing:smithing','result':{'item':'minecraft:iron_sword'},"
                        + "'material':'minecraft:iron','metal_units':18,'replaces':['test:iron_sword']}"),
                recipe("test:bad_family", "{'type':'immersive_smithing:smithing','result':{'item':'minecraft:iron_sword'},"
                        + "'material':'test:unobtainium','metal_units':9}"));

        // The explicit recipe with "replaces" is the only forge recipe: it suppresses the native
        // it names, and it stops auto-detection for other recipes of the same item.
        assertEquals(List.of(new ResourceLocation("test:forge_sword")), data.recipes().stream().map(Recipe::m_6423_).toList());
        assertTrue(data.suppressedRecipes().containsKey(new ResourceLocation("test:iron_sword")));
        assertEquals("an explicit forge recipe makes this item", decision(data, Items.f_42383_, "test:other_sword").reason());
        // The recipe with an unknown material family is not loaded; it only appears as an inactive
        // entry in the report for its item.
        assertEquals(List.of("unknown material family test:unobtainium"), data.report().inactiveFor(Items.f_42383_));
    }

    @Test
    void commitTakesAuxiliariesButNeverTheHandSlot() {
        Inventory inventory = host.player.m_150109_();
        // Slot 0 is selected, so the main hand holds one of the two auxiliary stacks and that slot
        // must stay protected.
        inventory.f_35977_ = 0;
        inventory.f_35974_.set(0, new ItemStack(Items.f_42398_));
        inventory.f_35974_.set(5, new ItemStack(Items.f_42398_));
        inventory.f_35974_.set(6, new ItemStack(DIAMOND_SWORD));
        // The first auxiliary consumes one sword as equipment, the second needs two of the other
        // item.
        List<AuxiliaryIngredient> aux = List.of(new AuxiliaryIngredient(Ingredient.m_43929_(DIAMOND_SWORD), 1, true),
                new AuxiliaryIngredient(Ingredient.m_43929_(Items.f_42398_), 2, false));
        int hand = ForgeRecipeSelection.protectedSlot(host.player, InteractionHand.MAIN_HAND);

        // Only slot 5 can count toward the second auxiliary, because slot 0 is the hand slot, so
        // one is missing and that entry is reported.
        assertEquals(aux.get(1), AuxInventory.firstMissing(host.player, aux, hand).orElseThrow());
        inventory.f_35976_.set(0, new ItemStack(Items.f_42398_));
        // After a second stack is added outside the protected slot, take gathers three stacks: the
        // sword from slot 6 and one item each from slot 5 and the added stack, leaving slot 0
        // untouched.
        List<ItemStack> escrow = AuxInventory.take(host.player, aux, hand);
        assertEquals(3, escrow.size());
        assertEquals(Items.f_42398_, inventory.m_8020_(0).m_41720_());
        assertTrue(inventory.m_8020_(5).m_41619_() && inventory.m_8020_(6).m_41619_() && inventory.f_35976_.get(0).m_41619_());
        SmithingRecipe recipe = new SmithingRecipe(new ResourceLocation("test:aux"), new ResourceLocation("minecraft:iron"),
                9, aux, new ItemStack(NETHERITE_SWORD), SmithingRecipe.GENERIC_PATTERN, null, false, null);
        assertTrue(EscrowInputs.bind(recipe, escrow).isPresent());
        // Clears slot 0 so the player's inventory does not carry this stack into other tests.
        inventory.f_35974_.set(0, ItemStack.f_41583_);
    }
}
