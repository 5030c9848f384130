// Stand-in for Forge 47's NotCondition ("forge:not", with "value").
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.crafting.CraftingHelper;

public record NotCondition(ICondition child) implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "not");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return !child.test(context);
    }

    public static final class Serializer implements IConditionSerializer<NotCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, NotCondition value) {
            json.add("value", CraftingHelper.serialize(value.child()));
        }

        @Override
        public NotCondition read(JsonObject json) {
            // A missing "value" reaches getCondition as null instead of failing here, while
            // Forge's reads it with GsonHelper and throws JsonSyntaxException.
            return new NotCondition(CraftingHelper.getCondition(json.getAsJsonObject("value")));
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
