package com.selradex.immersivesmithing.client.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.work.ProcessProfile;
import com.selradex.immersivesmithing.work.ThermalProfile;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.locating.IModFile;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * The worked examples the Smithing Guide reads straight from our own jar.
 * These are the mod's own data files, read directly from the mod file rather
 * than from the loaded packs. Each result is cached, including a missing one.
 */
public final class BundledReference {
    /**
     * Both caches keep null results too, so a missing or unreadable file is looked for in the jar
     * only once per name.
     */
    private static final Map<String, ProcessProfile> PROFILES = new HashMap<>();
    private static final Map<String, ThermalProfile> THERMALS = new HashMap<>();

    /** The anvil-work profile for an example item, or null when the jar has none. */
    @Nullable
    public static synchronized ProcessProfile profile(String name) {
        // containsKey rather than a null check, because a cached null means "no example" and must
        // not trigger another read.
        if (PROFILES.containsKey(name)) {
            return PROFILES.get(name);
        }
        ProcessProfile profile = null;
        JsonObject json = read("data", "immersive_smithing", "immersive_smithing",
                "process_profiles", name + ".json");
        if (json != null) {
            try {
                profile = ProcessProfile.fromJson(ImmersiveSmithing.id(name), json);
            } catch (RuntimeException e) {
                // Only the first broken profile is logged. Later failures are still cached as null
                // but stay quiet.
                if (!failedProfiles) {
                    ImmersiveSmithing.LOGGER.error(
                            "Bundled process profile {} could not be read", name, e);
                }
                failedProfiles = true;
            }
        }
        PROFILES.put(name, profile);
        return profile;
    }

    /**
     * Set once and never cleared, so after the first failure every later profile failure in the
     * session goes unlogged, whatever its name.
     */
    private static boolean failedProfiles;

    /** The thermal profile of a bundled example material, or null when it has none. */
    @Nullable
    public static synchronized ThermalProfile thermal(String name) {
        if (THERMALS.containsKey(name)) {
            return THERMALS.get(name);
        }
        ThermalProfile thermal = null;
        JsonObject json = read("data", "immersive_smithing", "immersive_smithing", "materials",
                name + ".json");
        // A material with no thermal object, or a thermal value that is not an object, caches null
        // instead of failing.
        if (json != null && json.has("thermal") && json.get("thermal").isJsonObject()) {
            try {
                thermal = ThermalProfile.fromJson(json.getAsJsonObject("thermal"),
                        ThermalProfile.DEFAULT);
            } catch (RuntimeException e) {
                // Absent is acceptable here.
                thermal = null;
            }
        }
        THERMALS.put(name, thermal);
        return thermal;
    }

    /** An example item the book itself knows about — see {@link #recipe}. */
    public record BundledRecipe(ItemStack result, ResourceLocation material, int units,
                                List<ItemStack> auxiliary, ResourceLocation anvilPattern) {}

    private static final Map<String, BundledRecipe> RECIPES = new HashMap<>();

    /**
     * A worked example recipe from our own data/ folder, or null when it is
     * missing or cannot be read.
     */
    @Nullable
    public static synchronized BundledRecipe recipe(String name) {
        if (RECIPES.containsKey(name)) {
            return RECIPES.get(name);
        }
        BundledRecipe recipe = null;
        // Recipes sit one folder shallower than profiles and materials, which add a second
        // immersive_smithing level to the path.
        JsonObject json = read("data", "immersive_smithing", "recipes", name + ".json");
        if (json != null) {
            try {
                ItemStack result = stack(GsonHelper.m_13930_(json, "result"), 1);
                List<ItemStack> aux = new ArrayList<>();
                // A recipe without "auxiliary" gets an empty list here instead of failing.
                for (JsonElement element : GsonHelper.m_13832_(json, "auxiliary", new JsonArray())) {
                    JsonObject auxEntry = element.getAsJsonObject();
                    ItemStack stack = stack(GsonHelper.m_13930_(auxEntry, "ingredient"),
                            GsonHelper.m_13824_(auxEntry, "count", 1));
                    // Filtered-out entries are skipped, not treated as errors, and the recipe
                    // still builds without them.
                    if (!stack.m_41619_()) {
                        aux.add(stack);
                    }
                }
                // A missing required field or a malformed id throws into the catch, so the name is
                // cached as null. A recipe without anvil_pattern uses generic_equipment.
                recipe = new BundledRecipe(result,
                        new ResourceLocation(GsonHelper.m_13906_(json, "material")),
                        GsonHelper.m_13927_(json, "metal_units"), List.copyOf(aux),
                        new ResourceLocation(GsonHelper.m_13851_(json, "anvil_pattern",
                                "immersive_smithing:generic_equipment")));
            } catch (RuntimeException e) {
                // Every failing recipe name is logged, unlike profiles. The cache keeps any one
                // name from being logged twice.
                ImmersiveSmithing.LOGGER.error(
                        "Bundled recipe {} could not be read", name, e);
            }
        }
        RECIPES.put(name, recipe);
        return recipe;
    }

    /** The item this recipe asks for — empty when the id is no longer registered. */
    private static ItemStack stack(JsonObject json, int fallbackCount) {
        // A missing "item" key gives ItemStack.f_41583_, the same value returned for an id that is
        // not registered.
        if (!json.has("item")) {
            return ItemStack.f_41583_;
        }
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(GsonHelper.m_13906_(json, "item")));
        // The count is at least 1, so a zero or negative count in the file still yields one item.
        // fallbackCount applies only when the entry gives no count.
        return item == null || item == Items.f_41852_
                ? ItemStack.f_41583_
                : new ItemStack(item, Math.max(1, GsonHelper.m_13824_(json, "count", fallbackCount)));
    }

    /**
     * A card's profile: live registered data when there is some, the bundled
     * example otherwise. The flag tells the card which one it is showing.
     */
    public record Resolved(@Nullable ProcessProfile profile, boolean example) {
        @Nullable
        public ProcessProfile profile() {
            return profile;
        }
    }

    /**
     * Live registered data always wins. The bundled example is tried only for this mod's
     * namespace, looked up by the id's path.
     */
    public static Resolved resolveProfile(ResourceLocation id) {
        ProcessProfile live = KnowledgeView.profile(id);
        if (live != null) {
            return new Resolved(live, false);
        }
        if (id.m_135827_().equals("immersive_smithing")) {
            // example is true even when the jar has no such profile, so a card can get
            // example=true with a null profile.
            return new Resolved(profile(id.m_135815_()), true);
        }
        // Ids from other namespaces never fall back to the jar.
        return new Resolved(null, false);
    }

    @Nullable
    private static JsonObject read(String... path) {
        try {
            // Reads the mod file itself, so data packs never change the examples. Any failure
            // comes back as null, the same as a missing file: the mod not found, unreadable JSON,
            // or a root that is not an object.
            IModFile file = ModList.get().getModFileById("immersive_smithing").getFile();
            Path resource = file.findResource(path);
            if (!Files.exists(resource)) {
                return null;
            }
            try (Reader reader = Files.newBufferedReader(resource)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (Exception e) {
            // Absent is acceptable.
            return null;
        }
    }

    private BundledReference() {
    }
}
