// Stand-in for Minecraft 1.20.1's ShapedRecipe: a crafting pattern of ingredients (width x height) and a result.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final String group;
    private final int width;
    private final int height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;

    public ShapedRecipe(ResourceLocation id, String group, int width, int height, NonNullList<Ingredient> ingredients,
                        ItemStack result) {
        this.id = id;
        this.group = group;
        this.width = width;
        this.height = height;
        this.ingredients = ingredients;
        this.result = result;
    }

    @Override
    public ResourceLocation m_6423_() {
        return id;
    }

    @Override
    public RecipeSerializer<?> m_7707_() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    @Override
    public RecipeType<?> m_6671_() {
        return RecipeType.CRAFTING;
    }

    @Override
    public ItemStack m_8043_(RegistryAccess access) {
        return result;
    }

    @Override
    public NonNullList<Ingredient> m_7527_() {
        return ingredients;
    }

    @Override
    public boolean m_8004_(int gridWidth, int gridHeight) {
        return gridWidth >= width && gridHeight >= height;
    }

    /** Matches a square grid container (2x2 or 3x3), at any offset, plain or mirrored. */
    @Override
    public boolean m_5818_(Container grid, Level level) {
        // Vanilla reads the grid's width and height from the CraftingContainer. This stub assumes
        // a square, so 9 slots give side 3, and a 6-slot container never matches.
        int side = (int) Math.round(Math.sqrt(grid.m_6643_()));
        if (side * side != grid.m_6643_()) {
            return false;
        }
        for (int x = 0; x <= side - width; x++) {
            for (int y = 0; y <= side - height; y++) {
                if (matches(grid, side, x, y, true) || matches(grid, side, x, y, false)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean matches(Container grid, int side, int ox, int oy, boolean mirrored) {
        for (int x = 0; x < side; x++) {
            for (int y = 0; y < side; y++) {
                int px = x - ox;
                int py = y - oy;
                Ingredient wanted = Ingredient.f_43901_;
                if (px >= 0 && py >= 0 && px < width && py < height) {
                    wanted = ingredients.get((mirrored ? width - px - 1 : px) + py * width);
                }
                if (!wanted.test(grid.m_8020_(x + y * side))) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- JSON helpers ----

    /** {"item": id, "count": n, "nbt": {...} or "SNBT"} as a stack. */
    public static ItemStack m_151274_(JsonObject json) {
        ResourceLocation itemId = new ResourceLocation(GsonHelper.m_13906_(json, "item"));
        if (!BuiltInRegistries.f_257033_.m_7804_(itemId)) {
            throw new JsonSyntaxException("Unknown item '" + itemId + "'");
        }
        Item item = BuiltInRegistries.f_257033_.m_7745_(itemId);
        if (item == Items.f_41852_) {
            throw new JsonSyntaxException("Empty ingredient not allowed here");
        }
        ItemStack stack = new ItemStack(item, GsonHelper.m_13824_(json, "count", 1));
        if (json.has("nbt")) {
            JsonElement nbt = json.get("nbt");
            String text = nbt.isJsonObject() ? nbt.toString() : GsonHelper.m_13805_(nbt, "nbt");
            CompoundTag tag = TagParser.parseCompound(text);
            // Forge moves ForgeCaps into the stack's capability data; this stub discards it.
            tag.m_128473_("ForgeCaps");
            stack.m_41751_(tag);
        }
        return stack;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        @Override
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<String, Ingredient> key = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : GsonHelper.m_13930_(json, "key").entrySet()) {
                if (e.getKey().length() != 1 || " ".equals(e.getKey())) {
                    throw new JsonSyntaxException("Invalid key entry: '" + e.getKey() + "'");
                }
                key.put(e.getKey(), Ingredient.m_288218_(e.getValue(), false));
            }
            JsonArray patternJson = GsonHelper.m_13933_(json, "pattern");
            List<String> pattern = new ArrayList<>();
            patternJson.forEach(row -> pattern.add(GsonHelper.m_13805_(row, "pattern[]")));
            if (pattern.isEmpty()) {
                throw new JsonSyntaxException("Invalid pattern: empty pattern not allowed");
            }
            // Vanilla caps the pattern at 3 rows and 3 columns, trims blank edge rows and columns,
            // and rejects key symbols that the pattern never uses. This stub does none of these,
            // so ["  ", "X "] stays 2x2 and fits only a 3x3 grid.
            int width = pattern.get(0).length();
            int height = pattern.size();
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int y = 0; y < height; y++) {
                String row = pattern.get(y);
                if (row.length() != width) {
                    throw new JsonSyntaxException("Invalid pattern: each row must be the same width");
                }
                for (int x = 0; x < width; x++) {
                    String symbol = row.substring(x, x + 1);
                    Ingredient ingredient = " ".equals(symbol) ? Ingredient.f_43901_ : key.get(symbol);
                    if (ingredient == null) {
                        throw new JsonSyntaxException("Pattern references symbol '" + symbol + "' but it's not defined in the key");
                    }
                    ingredients.set(x + y * width, ingredient);
                }
            }
            ItemStack result = m_151274_(GsonHelper.m_13930_(json, "result"));
            // Vanilla also reads "category" and "show_notification"; this stub ignores both.
            return new ShapedRecipe(id, GsonHelper.m_13851_(json, "group", ""), width, height, ingredients, result);
        }

        @Override
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int width = buf.m_130242_();
            int height = buf.m_130242_();
            String group = buf.m_130136_(32767);
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(width * height, Ingredient.f_43901_);
            for (int i = 0; i < ingredients.size(); i++) {
                ingredients.set(i, Ingredient.m_43940_(buf));
            }
            return new ShapedRecipe(id, group, width, height, ingredients, buf.m_130267_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, ShapedRecipe recipe) {
            // Vanilla also writes the book category and the notification flag, so this layout does
            // not match its packets.
            buf.m_130130_(recipe.width);
            buf.m_130130_(recipe.height);
            buf.m_130070_(recipe.group);
            recipe.ingredients.forEach(i -> i.m_43923_(buf));
            buf.m_130055_(recipe.result);
        }
    }
}
