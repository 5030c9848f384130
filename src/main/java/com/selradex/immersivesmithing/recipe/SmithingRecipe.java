/*
 * Holds one forge recipe and moves it between JSON, the network and the game's recipe system. The
 * constructor fixes the identity, material, inputs, result and patterns. The fluent setters fill
 * in the rest in any order, each returning the same object, so they chain straight after
 * construction. The Recipe overrides make it match no container and keep it hidden. The Serializer
 * reads the JSON format with checks, and its network read and write must handle the fields in
 * exactly the same order.
 */
package com.selradex.immersivesmithing.recipe;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.selradex.immersivesmithing.ImmersiveSmithing;
import com.selradex.immersivesmithing.registry.ModRecipeTypes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A forge recipe: melt {@code metalUnits} of one material family, fit the auxiliary inputs, work
 * the piece to its pattern and get the result. Loaded from data packs, detected from native
 * recipes, or given by the API; never crafted in a container.
 */
public final class SmithingRecipe implements Recipe<Container> {
    /** The pattern of a recipe that names none. */
    public static final ResourceLocation GENERIC_PATTERN = ImmersiveSmithing.id("generic_equipment");

    private final ResourceLocation id;
    private final ResourceLocation family;
    /**
     * Must be positive when read from JSON; the network reader does not check it.
     */
    private final int metalUnits;
    private final List<AuxiliaryIngredient> auxiliary;
    private final ItemStack result;
    private final ResourceLocation forgePattern;
    @Nullable
    private final ResourceLocation explicitAnvilPattern;
    /**
     * auto marks a recipe detected from a native one. sourceRecipe is then that native id, or for
     * a JSON recipe the first id in its replaces list.
     */
    private final boolean auto;
    @Nullable
    private final ResourceLocation sourceRecipe;

    /**
     * Native recipe ids this recipe stands in for; SmithingData.build suppresses or retains each
     * one.
     */
    private List<ResourceLocation> replaces = List.of();
    /** Native recipes this template follows; a template with any is resolved against them. */
    private List<ResourceLocation> follows = List.of();
    private boolean keepBaseData;
    @Nullable
    private ResourceLocation policyTemplate;
    @Nullable
    private ResourceLocation processProfile;
    /**
     * Set to metalUnits by the constructor. The network form carries both values, but the JSON
     * reader leaves the defaults.
     */
    private int recoverableUnits;
    private int addedContentUnits;

    public SmithingRecipe(ResourceLocation id, ResourceLocation family, int metalUnits,
                          List<AuxiliaryIngredient> auxiliary, ItemStack result, ResourceLocation forgePattern,
                          @Nullable ResourceLocation explicitAnvilPattern, boolean auto,
                          @Nullable ResourceLocation sourceRecipe) {
        this.id = id;
        this.family = family;
        this.metalUnits = metalUnits;
        // Copied, so later changes to the caller's list do not reach the recipe; List.copyOf also
        // rejects null elements.
        this.auxiliary = List.copyOf(auxiliary);
        this.result = result;
        this.forgePattern = forgePattern;
        this.explicitAnvilPattern = explicitAnvilPattern;
        this.auto = auto;
        this.sourceRecipe = sourceRecipe;
        // Until told otherwise, all of the charged metal is added content and can be recovered.
        this.recoverableUnits = metalUnits;
        this.addedContentUnits = metalUnits;
    }

    // Fluent setters

    public SmithingRecipe sources(List<ResourceLocation> replaces, List<ResourceLocation> follows) {
        this.replaces = List.copyOf(replaces);
        this.follows = List.copyOf(follows);
        return this;
    }

    public SmithingRecipe keepBaseData(boolean keep) {
        this.keepBaseData = keep;
        return this;
    }

    /**
     * Neither the JSON reader nor the network form sets this, so it stays null unless code calls
     * this setter.
     */
    public SmithingRecipe policyTemplate(@Nullable ResourceLocation template) {
        this.policyTemplate = template;
        return this;
    }

    public SmithingRecipe processProfile(@Nullable ResourceLocation profile) {
        this.processProfile = profile;
        return this;
    }

    public SmithingRecipe recoverableUnits(int units) {
        this.recoverableUnits = units;
        return this;
    }

    public SmithingRecipe addedContentUnits(int units) {
        this.addedContentUnits = units;
        return this;
    }

    // Getters

    public ResourceLocation family() {
        return family;
    }

    /** The family's name, by the same key material files default to. */
    public Component familyName() {
        return Component.m_237115_("material." + family.m_135827_() + "." + family.m_135815_());
    }

    public int metalUnits() {
        return metalUnits;
    }

    public int recoverableUnits() {
        return recoverableUnits;
    }

    public int addedContentUnits() {
        return addedContentUnits;
    }

    public List<AuxiliaryIngredient> auxiliary() {
        return auxiliary;
    }

    /** The result as listed; copy it before changing it. */
    public ItemStack result() {
        return result;
    }

    public Item resultItem() {
        return result.m_41720_();
    }

    public ResourceLocation forgePattern() {
        return forgePattern;
    }

    /** The anvil pattern named by the recipe, else its forge pattern. */
    public ResourceLocation anvilPattern() {
        return explicitAnvilPattern != null ? explicitAnvilPattern : forgePattern;
    }

    @Nullable
    public ResourceLocation explicitAnvilPattern() {
        return explicitAnvilPattern;
    }

    @Nullable
    public ResourceLocation processProfile() {
        return processProfile;
    }

    public boolean keepsBaseData() {
        return keepBaseData;
    }

    public boolean isAuto() {
        return auto;
    }

    /**
     * True for any recipe with follows. Such templates skip the family checks in
     * SmithingData.build and are handed to EpicRecipeResolver.
     */
    public boolean resolvesEpicSource() {
        return !follows.isEmpty();
    }

    public Collection<ResourceLocation> replaces() {
        return replaces;
    }

    @Nullable
    public ResourceLocation sourceRecipe() {
        return sourceRecipe;
    }

    @Nullable
    ResourceLocation policyTemplate() {
        return policyTemplate;
    }

    // Recipe

    /** Never made in a container: the forge selects it by id. */
    @Override
    public boolean m_5818_(Container container, Level level) {
        return false;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        return false;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        // Returns the stored stack itself, not a copy, as the note on result() warns.
        return result;
    }

    /** Keeps it out of the vanilla recipe book. */
    @Override
    public boolean m_5598_() {
        return true;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return ModRecipeTypes.SMITHING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> m_6671_() {
        return ModRecipeTypes.SMITHING.get();
    }

    /**
     * {@code immersive_smithing:smithing}: {@code result}, {@code material}, {@code metal_units},
     * {@code auxiliary [{ingredient, count, consumes_equipment}]}, {@code forge_pattern},
     * {@code anvil_pattern}, {@code process_profile}, {@code keep_base_data}, {@code replaces} and
     * {@code follows} (recipe ids).
     */
    public static final class Serializer implements RecipeSerializer<SmithingRecipe> {

        @Override
        public SmithingRecipe m_6729_(ResourceLocation id, JsonObject json) {
            // metal_units is required, and zero or a negative value fails the whole recipe.
            int units = GsonHelper.m_13927_(json, "metal_units");
            if (units <= 0) throw new JsonParseException("metal_units must be positive");
            List<AuxiliaryIngredient> auxiliary = new ArrayList<>();
            // auxiliary is optional and defaults to an empty array. Each count defaults to 1, so
            // an entry with only an ingredient needs one item; a count of zero or less fails the
            // recipe.
            for (JsonElement element : GsonHelper.m_13832_(json, "auxiliary", new JsonArray())) {
                JsonObject aux = GsonHelper.m_13918_(element, "auxiliary");
                int count = GsonHelper.m_13824_(aux, "count", 1);
                if (count <= 0) throw new JsonParseException("auxiliary count must be positive");
                auxiliary.add(new AuxiliaryIngredient(Ingredient.m_43917_(aux.get("ingredient")), count,
                        GsonHelper.m_13855_(aux, "consumes_equipment", false)));
            }
            // replaces is read once and used twice: its first id, if any, becomes sourceRecipe,
            // and the full list goes to sources.
            List<ResourceLocation> replaces = ids(json, "replaces");
            // An explicit recipe names the native recipe it stands in for as its source.
            return new SmithingRecipe(id, new ResourceLocation(GsonHelper.m_13906_(json, "material")), units, auxiliary,
                    ShapedRecipe.m_151274_(GsonHelper.m_13930_(json, "result")),
                    new ResourceLocation(GsonHelper.m_13851_(json, "forge_pattern", GENERIC_PATTERN.toString())),
                    optionalId(json, "anvil_pattern"), false, replaces.isEmpty() ? null : replaces.get(0))
                    .sources(replaces, ids(json, "follows"))
                    .keepBaseData(GsonHelper.m_13855_(json, "keep_base_data", false))
                    .processProfile(optionalId(json, "process_profile"));
        }

        @Override
        public SmithingRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            // Reads in exactly the order m_6178_ writes: family, the three unit counts, the
            // auxiliary list, result, patterns, flags, source and replaces. A change to one side
            // must be mirrored in the other, and the id comes from the caller, not the buffer.
            ResourceLocation family = buf.m_130281_();
            int units = buf.m_130242_();
            int recoverable = buf.m_130242_();
            int added = buf.m_130242_();
            List<AuxiliaryIngredient> auxiliary = new ArrayList<>();
            // The size comes first, then each entry's ingredient, count and flag. Java evaluates
            // the constructor arguments left to right, which keeps that order.
            for (int i = buf.m_130242_(); i > 0; i--) {
                auxiliary.add(new AuxiliaryIngredient(Ingredient.m_43940_(buf), buf.m_130242_(), buf.readBoolean()));
            }
            ItemStack result = buf.m_130267_();
            ResourceLocation forgePattern = buf.m_130281_();
            // A boolean prefix tells whether an optional id follows, matching writeOptional.
            ResourceLocation anvilPattern = buf.readBoolean() ? buf.m_130281_() : null;
            ResourceLocation profile = buf.readBoolean() ? buf.m_130281_() : null;
            boolean auto = buf.readBoolean();
            boolean keep = buf.readBoolean();
            ResourceLocation source = buf.readBoolean() ? buf.m_130281_() : null;
            List<ResourceLocation> replaces = new ArrayList<>();
            for (int i = buf.m_130242_(); i > 0; i--) replaces.add(buf.m_130281_());
            // follows is always empty here and policyTemplate stays unset, since neither is sent;
            // a recipe read this way never reports resolvesEpicSource.
            return new SmithingRecipe(id, family, units, auxiliary, result, forgePattern, anvilPattern, auto, source)
                    .sources(replaces, List.of()).keepBaseData(keep).processProfile(profile)
                    .recoverableUnits(recoverable).addedContentUnits(added);
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, SmithingRecipe recipe) {
            buf.m_130085_(recipe.family);
            buf.m_130130_(recipe.metalUnits);
            buf.m_130130_(recipe.recoverableUnits);
            buf.m_130130_(recipe.addedContentUnits);
            buf.m_130130_(recipe.auxiliary.size());
            for (AuxiliaryIngredient aux : recipe.auxiliary) {
                aux.ingredient().m_43923_(buf);
                buf.m_130130_(aux.count());
                buf.writeBoolean(aux.consumesEquipment());
            }
            buf.m_130055_(recipe.result);
            buf.m_130085_(recipe.forgePattern);
            writeOptional(buf, recipe.explicitAnvilPattern);
            writeOptional(buf, recipe.processProfile);
            buf.writeBoolean(recipe.auto);
            buf.writeBoolean(recipe.keepBaseData);
            writeOptional(buf, recipe.sourceRecipe);
            // Written last, as a count followed by each id, to match the reader's final loop.
            buf.m_130130_(recipe.replaces.size());
            recipe.replaces.forEach(buf::m_130085_);
        }

        private static void writeOptional(FriendlyByteBuf buf, @Nullable ResourceLocation id) {
            buf.writeBoolean(id != null);
            if (id != null) buf.m_130085_(id);
        }

        @Nullable
        private static ResourceLocation optionalId(JsonObject json, String key) {
            // An absent key gives null, and a present one is parsed as an id.
            return json.has(key) ? new ResourceLocation(GsonHelper.m_13906_(json, key)) : null;
        }

        private static List<ResourceLocation> ids(JsonObject json, String key) {
            List<ResourceLocation> out = new ArrayList<>();
            // A missing key gives an empty list, and the returned list is immutable.
            for (JsonElement element : GsonHelper.m_13832_(json, key, new JsonArray())) {
                out.add(new ResourceLocation(GsonHelper.m_13805_(element, key)));
            }
            return List.copyOf(out);
        }
    }
}
