// Stand-in for Forge 47's ItemExistsCondition ("forge:item_exists", with "item").
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public record ItemExistsCondition(ResourceLocation item) implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "item_exists");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return ForgeRegistries.ITEMS.containsKey(item);
    }

    public static final class Serializer implements IConditionSerializer<ItemExistsCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, ItemExistsCondition value) {
            json.addProperty("item", value.item().toString());
        }

        @Override
        public ItemExistsCondition read(JsonObject json) {
            // A missing "item" ends in a NullPointerException here, while Forge's serializer reads
            // it with GsonHelper and throws JsonSyntaxException.
            return new ItemExistsCondition(new ResourceLocation(json.get("item").getAsString()));
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
