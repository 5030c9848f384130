// Stand-in for Minecraft 1.20.1's Ingredient: a recipe slot that accepts listed items and/or the members of item
// tags; tags are read from the item tag table each time, so a reload is seen.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.jetbrains.annotations.Nullable;

public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    /** One accepted entry: a stack (matched by item) or an item tag. */
    private record Value(@Nullable ItemStack stack, @Nullable TagKey<Item> tag) {
        List<ItemStack> items() {
            if (stack != null) {
                return List.of(stack);
            }
            List<ItemStack> out = new ArrayList<>();
            BuiltInRegistries.f_257033_.m_203431_(tag).ifPresent(set ->
                    set.m_203614_().forEach(h -> out.add(new ItemStack(h.m_203334_()))));
            return out;
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            if (stack != null) {
                json.addProperty("item", String.valueOf(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_())));
            } else {
                json.addProperty("tag", tag.f_203868_().toString());
            }
            return json;
        }
    }

    private final List<Value> values;

    protected Ingredient(List<Value> values) {
        this.values = List.copyOf(values);
    }

    // ---- makers ----

    public static Ingredient m_43929_(Item... items) {
        return m_43921_(Arrays.stream(items).map(ItemStack::new));
    }

    public static Ingredient m_43921_(Stream<ItemStack> stacks) {
        List<Value> values = stacks.filter(s -> !s.m_41619_()).map(s -> new Value(s, null)).toList();
        return values.isEmpty() ? f_43901_ : new Ingredient(values);
    }

    public static Ingredient m_204132_(TagKey<Item> tag) {
        return new Ingredient(List.of(new Value(null, tag)));
    }

    // ---- reading ----

    /** Every stack this ingredient accepts (tags resolved now). */
    public ItemStack[] m_43908_() {
        Set<ItemStack> out = new LinkedHashSet<>();
        Set<Item> seen = new LinkedHashSet<>();
        for (Value value : values) {
            for (ItemStack stack : value.items()) {
                // Vanilla keeps every stack; here a tag's item that an earlier tag already gave is
                // skipped.
                if (value.stack() != null || seen.add(stack.m_41720_())) {
                    out.add(stack);
                }
            }
        }
        // Vanilla caches this array and hands back the same one each time; this stub builds fresh
        // copies on every call.
        return out.stream().map(ItemStack::m_41777_).toArray(ItemStack[]::new);
    }

    @Override
    public boolean test(@Nullable ItemStack stack) {
        if (stack == null) {
            return false;
        }
        if (m_43947_()) {
            return stack.m_41619_();
        }
        for (Value value : values) {
            if (value.stack() != null ? stack.m_150930_(value.stack().m_41720_()) : stack.m_204117_(value.tag())) {
                return true;
            }
        }
        return false;
    }

    /** True when nothing is accepted: no entries, or only tags without members. */
    public boolean m_43947_() {
        return m_43908_().length == 0;
    }

    // ---- JSON ----

    public JsonElement m_43942_() {
        if (values.size() == 1) {
            return values.get(0).toJson();
        }
        JsonArray array = new JsonArray();
        values.forEach(v -> array.add(v.toJson()));
        return array;
    }

    public static Ingredient m_43917_(@Nullable JsonElement json) {
        return m_288218_(json, true);
    }

    public static Ingredient m_288218_(@Nullable JsonElement json, boolean allowAir) {
        if (json == null || json.isJsonNull()) {
            throw new JsonSyntaxException("Item cannot be null");
        }
        // Forge reads an object that has a "type" through that ingredient's own serializer; this
        // stub ignores "type" and reads every object as a plain item or tag entry.
        if (json.isJsonObject()) {
            return new Ingredient(List.of(valueFromJson(json.getAsJsonObject())));
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty() && !allowAir) {
                throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            }
            List<Value> values = new ArrayList<>();
            array.forEach(e -> values.add(valueFromJson(GsonHelper.m_13918_(e, "item"))));
            return new Ingredient(values);
        }
        throw new JsonSyntaxException("Expected item to be object or array of objects");
    }

    private static Value valueFromJson(JsonObject json) {
        if (json.has("item") && json.has("tag")) {
            throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        }
        if (json.has("item")) {
            ResourceLocation id = new ResourceLocation(GsonHelper.m_13906_(json, "item"));
            if (!BuiltInRegistries.f_257033_.m_7804_(id)) {
                throw new JsonSyntaxException("Unknown item '" + id + "'");
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            if (item == Items.f_41852_) {
                throw new JsonSyntaxException("Empty ingredient not allowed here");
            }
            return new Value(new ItemStack(item), null);
        }
        if (json.has("tag")) {
            return new Value(null, TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(GsonHelper.m_13906_(json, "tag"))));
        }
        throw new JsonParseException("An ingredient entry needs either a tag or an item");
    }

    // ---- network ----

    public void m_43923_(FriendlyByteBuf buf) {
        ItemStack[] items = m_43908_();
        buf.m_130130_(items.length);
        for (ItemStack stack : items) {
            buf.m_130055_(stack);
        }
    }

    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            stacks.add(buf.m_130267_());
        }
        return m_43921_(stacks.stream());
    }

    @Override
    public String toString() {
        return "Ingredient" + m_43942_();
    }
}
