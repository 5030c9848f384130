// Stand-in for Forge 47's CraftingHelper: the condition serializers by type id (Forge's own and those a mod
// registers), and the evaluation of a JSON "conditions" array: every condition must hold.
package net.minecraftforge.common.crafting;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.conditions.AndCondition;
import net.minecraftforge.common.crafting.conditions.FalseCondition;
import net.minecraftforge.common.crafting.conditions.ICondition;
import net.minecraftforge.common.crafting.conditions.IConditionSerializer;
import net.minecraftforge.common.crafting.conditions.ItemExistsCondition;
import net.minecraftforge.common.crafting.conditions.ModLoadedCondition;
import net.minecraftforge.common.crafting.conditions.NotCondition;
import net.minecraftforge.common.crafting.conditions.OrCondition;
import net.minecraftforge.common.crafting.conditions.TagEmptyCondition;
import net.minecraftforge.common.crafting.conditions.TrueCondition;

public final class CraftingHelper {
    private static final Map<ResourceLocation, IConditionSerializer<?>> CONDITIONS = new ConcurrentHashMap<>();

    static {
        register(AndCondition.Serializer.INSTANCE);
        register(FalseCondition.Serializer.INSTANCE);
        register(ItemExistsCondition.Serializer.INSTANCE);
        register(ModLoadedCondition.Serializer.INSTANCE);
        register(NotCondition.Serializer.INSTANCE);
        register(OrCondition.Serializer.INSTANCE);
        register(TrueCondition.Serializer.INSTANCE);
        register(TagEmptyCondition.Serializer.INSTANCE);
    }

    private CraftingHelper() {
    }

    public static <T extends ICondition> IConditionSerializer<T> register(IConditionSerializer<T> serializer) {
        ResourceLocation key = serializer.getID();
        // Registering the same serializer instance twice passes quietly here, and only a different
        // serializer under a taken id throws; Forge throws IllegalStateException for any id
        // already registered.
        IConditionSerializer<?> old = CONDITIONS.putIfAbsent(key, serializer);
        if (old != null && old != serializer) {
            throw new IllegalStateException("Duplicate recipe condition serializer: " + key);
        }
        return serializer;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ICondition> JsonObject serialize(T condition) {
        IConditionSerializer<T> serializer = (IConditionSerializer<T>) CONDITIONS.get(condition.getID());
        if (serializer == null) {
            throw new JsonSyntaxException("Unknown condition type: " + condition.getID());
        }
        return serializer.getJson(condition);
    }

    /** True when {@code json} has no {@code memberName} array, or every condition in it holds. */
    public static boolean processConditions(JsonObject json, String memberName, ICondition.IContext context) {
        if (!json.has(memberName)) {
            return true;
        }
        JsonElement member = json.get(memberName);
        if (!member.isJsonArray()) {
            throw new JsonSyntaxException("Expected " + memberName + " to be a JsonArray, was " + member);
        }
        return processConditions(member.getAsJsonArray(), context);
    }

    public static boolean processConditions(JsonArray conditions, ICondition.IContext context) {
        for (int i = 0; i < conditions.size(); i++) {
            JsonElement element = conditions.get(i);
            if (!element.isJsonObject()) {
                throw new JsonSyntaxException("Conditions must be an array of JsonObjects");
            }
            if (!getCondition(element.getAsJsonObject()).test(context)) {
                return false;
            }
        }
        return true;
    }

    public static ICondition getCondition(JsonObject json) {
        if (!json.has("type") || !json.get("type").isJsonPrimitive()) {
            throw new JsonSyntaxException("Missing type, expected to find a string");
        }
        ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
        IConditionSerializer<?> serializer = CONDITIONS.get(type);
        if (serializer == null) {
            throw new JsonSyntaxException("Unknown condition type: " + type);
        }
        return serializer.read(json);
    }
}
