// Stand-in for Forge 47's AndCondition ("forge:and", with "values").
package net.minecraftforge.common.crafting.conditions;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;

public record AndCondition(ICondition... children) implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "and");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        for (ICondition child : children) {
            if (!child.test(context)) {
                return false;
            }
        }
        return true;
    }

    static ICondition[] readValues(JsonObject json) {
        List<ICondition> children = new ArrayList<>();
        // Gson gives null when "values" is absent, so this loop throws NullPointerException, and a
        // non-object entry throws IllegalStateException; Forge's serializer reports both as
        // JsonSyntaxException.
        for (JsonElement element : json.getAsJsonArray("values")) {
            children.add(CraftingHelper.getCondition(element.getAsJsonObject()));
        }
        return children.toArray(new ICondition[0]);
    }

    static JsonArray writeValues(ICondition... children) {
        JsonArray values = new JsonArray();
        for (ICondition child : children) {
            values.add(CraftingHelper.serialize(child));
        }
        return values;
    }

    public static final class Serializer implements IConditionSerializer<AndCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, AndCondition value) {
            json.add("values", writeValues(value.children()));
        }

        @Override
        public AndCondition read(JsonObject json) {
            return new AndCondition(readValues(json));
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
