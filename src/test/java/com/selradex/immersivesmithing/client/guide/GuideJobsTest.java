/*
 * Checks the mod's client-facing features against a booted host: the Patchouli guide book, the
 * knowledge packet that copies server data to the client, the JEI plug-in and the Ponder lessons.
 * One @BeforeAll boot declares Ponder, starts the host, adds two shaped crafting recipes, rebuilds
 * SmithingData and caches the client, level and player that every test shares. Book pages are
 * rebuilt from the shipped JSON: a page names a template, and each template component is built
 * with the page's fields into a card. Each card is rendered into a GuiGraphics whose drawn text
 * the assertions search. Static state such as the selected process, the knowledge view and the
 * open screen carries between tests, so tests reset it before they rely on it.
 */
package com.selradex.immersivesmithing.client.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.client.compat.jei.ImmersiveSmithingJeiPlugin;
import com.selradex.immersivesmithing.client.compat.jei.SmithingRecipeCategory;
import com.selradex.immersivesmithing.client.compat.ponder.SmithingPonder;
import com.selradex.immersivesmithing.config.ServerConfig;
import com.selradex.immersivesmithing.guide.GuideData;
import com.selradex.immersivesmithing.guide.Lessons;
import com.selradex.immersivesmithing.item.SmithingTier;
import com.selradex.immersivesmithing.material.MaterialFamily;
import com.selradex.immersivesmithing.network.ModNetwork;
import com.selradex.immersivesmithing.network.packet.KnowledgePacket;
import com.selradex.immersivesmithing.recipe.SmithingData;
import com.selradex.immersivesmithing.recipe.SmithingRecipe;
import com.selradex.immersivesmithing.registry.ModItems;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ProcessProfiles;
import com.selradex.immersivesmithing.work.ProcessResolver;

import host.Host;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mezz.jei.api.JeiHost;
import mezz.jei.api.recipe.RecipeIngredientRole;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.ui.PonderUI;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import vazkii.patchouli.api.ICustomComponent;
import vazkii.patchouli.api.PatchouliAPI;
import vazkii.patchouli.api.PatchouliHost;

/** The guide, the knowledge sync and the plug-ins, each started where its host mod or the game starts it. */
class GuideJobsTest {
    /**
     * Classpath root of the English book resources. json() appends entry and template paths
     * straight onto it, so it must end with a slash.
     */
    static final String BOOK = "/assets/immersive_smithing/patchouli_books/smithing_guide/en_us/";
    static Host host;
    static Minecraft mc;
    static ClientLevel level;
    static LocalPlayer me;

    @BeforeAll
    static void boot() {
        // Ponder is present, so the client setup starts the tutorials.
        ModList.declare("ponder", "1.0.0");
        // Must follow the ModList declaration above, so that the client setup run during boot sees
        // Ponder and registers the plug-in the Ponder test looks for.
        host = Host.boot();
        // A data pack's crafting recipes, which the mod turns into forge recipes.
        for (String[] made : new String[][] {{"iron_sword", "'#','#','/'"}, {"iron_chestplate", "'# #','###','###'"}}) {
            host.server.m_129894_().add(RecipeManager.m_44045_(new ResourceLocation("test", made[0]), JsonParser.parseString((
                    "{'type':'minecraft:crafting_shaped','pattern':[" + made[1] + "],'key':{'#':{'item':'minecraft:iron_ingot'},"
                    + "'/':{'item':'minecraft:stick'}},'result':{'item':'minecraft:" + made[0] + "'}}").replace('\'', '"')).getAsJsonObject()));
        }
        // Marked dirty after the recipes are added, and read at once, so the current SmithingData
        // is built from a recipe set that includes the sword and chestplate before any test asks
        // for it.
        SmithingData.markDirty();
        SmithingData.current();
        // The client joined the world at login, and holds the server's recipes.
        mc = Minecraft.m_91087_();
        level = mc.f_91073_;
        me = mc.f_91074_;
    }

    /**
     * Reads one book file as a JSON object. A missing resource makes getResourceAsStream return
     * null, and the reader's constructor then throws NullPointerException. That exception is
     * caught with IOException and rethrown as an AssertionError that names the path.
     */
    static JsonObject json(String path) {
        try (var in = new InputStreamReader(GuideJobsTest.class.getResourceAsStream(BOOK + path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException | NullPointerException e) {
            throw new AssertionError("no book file " + path, e);
        }
    }

    /** The cards of one book page, built as Patchouli builds them: the template's components with the page's fields. */
    static List<GuideCard> page(String entry, int index) {
        // The index selects a page from the entry's pages array. An index past the end throws from
        // the JsonArray instead of returning no cards.
        JsonObject page = json("entries/" + entry + ".json").getAsJsonArray("pages").get(index).getAsJsonObject();
        // Maps the namespaced page type to its template file. For example,
        // "immersive_smithing:recipe_card" becomes "templates/recipe_card.json", which json()
        // resolves under BOOK.
        String template = page.get("type").getAsString().replace("immersive_smithing:", "templates/") + ".json";
        List<GuideCard> cards = new ArrayList<>();
        for (JsonElement component : json(template).getAsJsonArray("components")) {
            // The page's own fields act as the variables the component reads. Every component must
            // build a GuiCard, or the cast throws ClassCastException and the test fails.
            cards.add((GuideCard) PatchouliHost.build(component.getAsJsonObject(), page.asMap(), index));
        }
        return cards;
    }

    /** What a card draws on its page (twice, so a failed first draw shows its fallback). */
    static String drawn(ICustomComponent card, PatchouliHost.Context context) {
        // Both renders write into the same GuiGraphics, so drawnText holds two passes joined by
        // spaces. An exact comparison must expect the text twice, as the unknown-item test does.
        GuiGraphics g = new GuiGraphics();
        card.render(g, context, 0F, 0, 0);
        card.render(g, context, 0F, 0, 0);
        return String.join(" ", g.drawnText());
    }

    static String text(String key) {
        // Turns a translation key into its displayed string, so tests can search drawn text for
        // the wording a key produces.
        return Component.m_237115_(key).getString();
    }

    static <T> T last(List<T> list) {
        // Throws on an empty list, which is why the examples check tests for emptiness before
        // calling it.
        return list.get(list.size() - 1);
    }

    static List<SmithingRecipe> recipes() {
        // Reads forge recipes from the client level's recipe manager, so assertions compare
        // against what the client holds and not the server's SmithingData.
        return level.m_7465_().m_44013_(ModRecipeTypes.SMITHING.get());
    }

    @Test
    void usingTheGuideOpensItsFirstChapter() {
        Item guide = ModItems.SMITHING_GUIDE.get();
        // Counting opened books beforehand lets the next assertion show that the server-level use
        // opened nothing.
        int before = PatchouliAPI.get().opened().size();
        // The server's half of the use opens nothing.
        host.player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(guide));
        guide.m_7203_(host.server.m_129783_(), host.player, InteractionHand.MAIN_HAND);
        assertEquals(before, PatchouliAPI.get().opened().size());
        me.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(guide));
        assertEquals(InteractionResult.SUCCESS, guide.m_7203_(level, me, InteractionHand.MAIN_HAND).m_19089_());
        ResourceLocation entry = ImmersiveSmithing.id("first_workshop/getting_started");
        // The item must open the guide's book at the getting-started entry, page 0.
        assertEquals(new PatchouliAPI.Opened(GuideData.BOOK, entry, 0), last(PatchouliAPI.get().opened()));
        // Chapter 1 in GuideData must map to the same entry the item opens.
        assertEquals(entry, GuideData.entry(1));
        // The book ships that entry.
        assertFalse(json("entries/" + entry.m_135815_() + ".json").getAsJsonArray("pages").isEmpty());
    }

    @Test
    void everyCardOfTheBookBuildsWithTheServersFacts() throws IOException {
        // Turning the resource URL into a Path lets Files.walk list the entry files. This depends
        // on the URL scheme having a file system provider available, as a plain directory on disk
        // does.
        Path entries = Path.of(java.net.URI.create(GuideJobsTest.class.getResource(BOOK + "entries").toString()));
        Set<String> kinds = new HashSet<>();
        List<String> entryIds;
        try (Stream<Path> files = Files.walk(entries)) {
            // Entry ids are paths relative to the entries folder, with backslashes changed to
            // slashes and the extension removed. For example, entries/atlas/straight_blade.json
            // becomes "atlas/straight_blade". Sorting keeps the page order the same on every run.
            entryIds = files.filter(f -> f.toString().endsWith(".json"))
                    .map(f -> entries.relativize(f).toString().replace('\\', '/').replace(".json", "")).sorted().toList();
        }
        for (String entry : entryIds) {
            int pages = json("entries/" + entry + ".json").getAsJsonArray("pages").size();
            for (int index = 0; index < pages; index++) {
                for (GuideCard card : page(entry, index)) {
                    kinds.add(card.getClass().getSimpleName());
                    // Each card is displayed before it is drawn with a fresh context, the same
                    // display-then-render order the book page uses.
                    PatchouliHost.display(card);
                    String shown = drawn(card, new PatchouliHost.Context());
                    for (String bad : List.of("card.unavailable", "card.loading", "card.process.missing",
                            "card.material.missing", "card.recipe.unknown_item", "card.recipe.none", "card.lesson_missing")) {
                        // split("%")[0] keeps only the message text before its first format
                        // argument. That way, messages such as unknown_item, which embed an id,
                        // still match on their fixed wording.
                        assertFalse(shown.contains(text("book.immersive_smithing." + bad).split("%")[0]),
                                entry + " page " + index + " shows " + bad + ":\n" + shown);
                    }
                }
            }
        }
        // The card classes seen across the whole book must be exactly this set. A card kind that
        // no page uses, or an unexpected one, fails here.
        assertEquals(Set.of("ControlsCard", "LiveFacts", "MaterialCard", "ProcessBrowser", "ProcessCard",
                "ProcessExamples", "QualityCard", "RecipeCard", "TagStrip", "WatchButton"), kinds);

        // The facts are the server's: its material, its process, its recipe and its config.
        String iron = drawn(page("materials/material_families", 0).get(0), new PatchouliHost.Context());
        // The material page must show the name the knowledge view holds for minecraft:iron.
        assertTrue(iron.contains(KnowledgeView.material(new ResourceLocation("minecraft", "iron")).name().getString()), iron);
        ProcessProfile blade = ProcessProfiles.get(ImmersiveSmithing.id("straight_blade"));
        String process = drawn(page("atlas/straight_blade", 0).get(0), new PatchouliHost.Context());
        // Operations are drawn as a numbered list, so the profile's first operation appears as "1.
        // " followed by its name.
        assertTrue(process.contains("1. " + ProcessCard.operationName(blade.operations().get(0)).getString()), process);
        // The first recipe SmithingData gives for the sword added at boot. The pattern-book card
        // must name the process the server resolves for it.
        SmithingRecipe sword = SmithingData.current().recipesProducing(net.minecraft.world.item.Items.f_42383_).get(0);
        String recipe = drawn(page("forge/pattern_book", 0).get(0), new PatchouliHost.Context());
        assertTrue(recipe.contains(Component.m_237110_("book.immersive_smithing.card.recipe.process",
                ProcessCard.profileName(ProcessResolver.resolve(sword).id())).getString()), recipe);
        String quality = drawn(page("finished/equipment_quality", 0).get(0), new PatchouliHost.Context());
        // The quality card shows the configured multiplier as a rounded percentage. For example,
        // 1.5 gives Math.round(150.0) = 150, so the card must contain "150%".
        assertTrue(quality.contains(Math.round(ServerConfig.get(ServerConfig.MAXIMUM_DURABILITY_MULTIPLIER) * 100) + "%"), quality);
    }

    @Test
    void aRecipeCardForAnUnregisteredItemShowsItsId() {
        JsonObject template = json("templates/recipe_card.json").getAsJsonArray("components").get(0).getAsJsonObject();
        // Builds the recipe card's first component directly, with an item id that no registry
        // holds.
        String shown = drawn(PatchouliHost.build(template, Map.of("item", "guidetest:nope"), 0), new PatchouliHost.Context());
        String unknown = Component.m_237110_("book.immersive_smithing.card.recipe.unknown_item", "guidetest:nope").getString();
        // Drawn twice: the text alone each time.
        assertEquals(unknown + " " + unknown, shown);
    }

    @Test
    void theBrowserStepsThroughProcessesAndTheExamplesFollow() {
        // Page 1 shows the selected process and page 2 its example recipes. Page 0's first card
        // carries the browser buttons: the one at index 0 steps back and the one at index 1 steps
        // forward, as the end of the test shows.
        GuideCard card = page("atlas/overview", 1).get(0), examples = page("atlas/overview", 2).get(0);
        List<Button> buttons = PatchouliHost.display(page("atlas/overview", 0).get(0)).widgets.stream()
                .map(w -> (Button) w.widget()).toList();
        List<ResourceLocation> all = ProcessBrowser.processes();
        assertEquals(KnowledgeView.profiles().keySet(), Set.copyOf(all));
        // Clearing the static selection makes the browser start at the first process, whatever an
        // earlier test left selected.
        ProcessBrowser.select(null);
        Set<Set<Item>> seen = new HashSet<>();
        for (ResourceLocation id : all) {
            assertEquals(id, ProcessBrowser.selected());
            assertTrue(drawn(card, new PatchouliHost.Context()).contains(ProcessCard.profileName(id).getString()));
            PatchouliHost.Context context = new PatchouliHost.Context();
            drawn(examples, context);
            // The examples card records ingredients in its context, and its last entry lists the
            // example items. A process with no recipes records nothing, which is treated as an
            // empty set.
            Set<Item> shown = context.ingredients.isEmpty() ? Set.of() : Arrays.stream(last(context.ingredients)
                    .ingredient().m_43908_()).map(ItemStack::m_41720_).collect(Collectors.toSet());
            // The expected set holds the results of every client recipe that the knowledge view
            // resolves to this process.
            assertEquals(recipes().stream().filter(r -> KnowledgeView.resolve(r).id().equals(id))
                    .map(SmithingRecipe::resultItem).collect(Collectors.toSet()), shown, id.toString());
            seen.add(shown);
            buttons.get(1).m_5691_();
        }
        // Past the last comes the first again, and back from it the last.
        assertEquals(all.get(0), ProcessBrowser.selected());
        // More than two distinct example sets shows that the examples really change with the
        // selection.
        assertTrue(seen.size() > 2, seen.toString());
        buttons.get(0).m_5691_();
        assertEquals(last(all), ProcessBrowser.selected());
    }

    @Test
    void theKnowledgePacketReachesTheClientOnLoginAndOnDataSync() {
        for (Object event : List.of(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent(host.player),
                new OnDatapackSyncEvent(host.player))) {
            // The view and the sent list are cleared before each event, so the packet and the
            // view's availability can only come from that event.
            KnowledgeView.clear();
            ModNetwork.CHANNEL.clearSent();
            // The cast is needed because List.of infers a common element type for the two events,
            // and the bus takes an Event.
            MinecraftForge.EVENT_BUS.post((net.minecraftforge.eventbus.api.Event) event);
            assertTrue(ModNetwork.CHANNEL.sentTo(host.player).stream().anyMatch(KnowledgePacket.class::isInstance));
            assertTrue(KnowledgeView.available());
        }
        // After the loop, the view holds the data from the second sync. Profiles are compared
        // through their saved form, not by object identity.
        assertEquals(ProcessProfiles.all().keySet(), KnowledgeView.profiles().keySet());
        ProcessProfiles.all().forEach((id, profile) -> assertEquals(profile.save(), KnowledgeView.profile(id).save()));
        assertEquals(ProcessProfiles.patternMap(), KnowledgeView.patterns());
        var families = SmithingData.current().materials().families();
        assertEquals(families.stream().map(MaterialFamily::id).collect(Collectors.toSet()), KnowledgeView.materials().keySet());
        for (MaterialFamily family : families) {
            KnowledgeView.Material m = KnowledgeView.material(family.id());
            assertEquals(family.displayName().toString(), m.name().toString());
            assertEquals(family.tint(), m.tint());
            var thermal = ProcessResolver.materialThermals().get(family.id());
            // A family may have no thermal data, so null is allowed on either side, and the saved
            // forms are compared only when present.
            assertEquals(thermal == null ? null : thermal.save(), m.thermal() == null ? null : m.thermal().save());
            // Sources are compared only by whether any exist, not by their contents.
            assertEquals(family.sources().size() > 0, !m.sources().isEmpty(), family.id().toString());
        }
        // The client resolves each recipe to the process the server works it by.
        assertFalse(recipes().isEmpty());
        for (SmithingRecipe recipe : recipes()) {
            // Uses the recipe id as the failure message, so a mismatch names the recipe.
            assertEquals(ProcessResolver.resolve(recipe).id(), KnowledgeView.resolve(recipe).id(), recipe.m_6423_().toString());
        }
    }

    @Test
    void jeiShowsEveryForgeRecipeWithTheStationsAsCatalysts() {
        // Instantiating the plug-in and loading it collects its categories, recipes, catalysts and
        // info pages for the checks below.
        JeiHost.Loaded jei = JeiHost.load(JeiHost.instantiate(ImmersiveSmithingJeiPlugin.class));
        var type = SmithingRecipeCategory.TYPE;
        // Checks that the category title's string form carries the translation key, not its
        // translated text.
        assertTrue(jei.category(type).getTitle().toString().contains("key='jei.immersive_smithing.smithing'"));
        assertFalse(recipes().isEmpty());
        assertEquals(Set.copyOf(recipes()), Set.copyOf(jei.recipes(type)));
        // Compares lists, so the station order of forge, anvil and trough matters as well as
        // membership.
        assertEquals(List.of(ModItems.SMITHS_FORGE.get(), ModItems.SMITHS_ANVIL.get(), ModItems.SMITHS_TROUGH.get()),
                jei.catalysts.get(type).stream().map(ItemStack::m_41720_).toList());
        // The tools of every tier and the grindstone get their info pages.
        Set<Item> info = jei.infos.stream().map(i -> i.stack().m_41720_()).collect(Collectors.toSet());
        for (SmithingTier tier : SmithingTier.values()) {
            assertTrue(info.containsAll(List.of(ModItems.tongs(tier), ModItems.hammer(tier))), tier.toString());
        }
        assertTrue(info.contains(ModItems.SMITHS_GRINDSTONE.get()));
        // Each recipe shows its auxiliaries as inputs, its result as the output and its metal as a line.
        for (SmithingRecipe recipe : jei.recipes(type)) {
            GuiGraphics g = new GuiGraphics();
            JeiHost.Layout layout = jei.layout(type, recipe, g);
            assertEquals(recipe.result().m_41720_(),
                    ((ItemStack) layout.getSlotIngredients(RecipeIngredientRole.OUTPUT).get(0).get(0)).m_41720_());
            // At most five auxiliaries become input slots. For example, seven auxiliaries give 5
            // slots and three give 3.
            assertEquals(Math.min(5, recipe.auxiliary().size()), layout.getSlotIngredients(RecipeIngredientRole.INPUT).size());
            // The drawn text must be exactly one line: the described metal units and the family
            // name.
            assertEquals(List.of(Component.m_237110_("jei.immersive_smithing.metal", com.selradex.immersivesmithing.material
                    .MaterialUnits.describe(recipe.metalUnits()), recipe.familyName()).getString()), g.drawnText());
        }
    }

    @Test
    void ponderRegistersTheLessonsAndEveryWatchButtonOpensItsScene() {
        // The plug-in is present only because Ponder was declared before boot.
        assertTrue(PonderIndex.getPlugins().stream().anyMatch(p -> p.getModId().equals(ImmersiveSmithing.MODID)));
        PonderIndex.registerAll();
        var tags = PonderIndex.getTagAccess();
        // Listed tags must follow the order of Lessons.Topic, one tag per topic.
        assertEquals(Arrays.stream(Lessons.Topic.values()).map(Lessons.Topic::id).toList(),
                tags.getListedTags().stream().map(t -> t.getId()).toList());
        // Every lesson compiles to its own scene, and the rules its beats show hold.
        assertEquals(List.of(), SmithingPonder.compileAll());
        assertEquals(0, SmithingPonder.invalidBeats());
        JsonObject template = json("templates/watch_button.json").getAsJsonArray("components").get(0).getAsJsonObject();
        for (Lessons lesson : Lessons.values()) {
            assertNotNull(tags.getRegisteredTag(lesson.tagId()), lesson.id());
            // Clearing the screen before each click lets the assertion below see the screen this
            // button opened, not one left by a previous lesson.
            mc.m_91152_(null);
            Button watch = (Button) PatchouliHost.display(PatchouliHost.build(template, Map.of("lesson", lesson.id()), 0))
                    .widgets.get(0).widget();
            // f_93623_ must be true for every known lesson, while it stays false for the unknown
            // lesson checked below.
            assertTrue(watch.f_93623_, lesson.id());
            watch.m_5691_();
            // The click must open a PonderUI, which must refer to the lesson's tag and include its
            // scene.
            PonderUI ui = assertInstanceOf(PonderUI.class, mc.f_91080_, lesson.id());
            assertEquals(lesson.tagId(), ui.getReferredTag().getId());
            assertTrue(ui.getScenes().stream().anyMatch(s -> s.getId().equals(lesson.sceneId())), lesson.id());
        }
        // A button naming no lesson stays disabled.
        Button none = (Button) PatchouliHost.display(PatchouliHost.build(template, Map.of("lesson", "no_such"), 0))
                .widgets.get(0).widget();
        assertFalse(none.f_93623_);
        // Closes the screen the last button opened, so later tests do not start with a Ponder
        // screen showing.
        mc.m_91152_(null);
    }
}
