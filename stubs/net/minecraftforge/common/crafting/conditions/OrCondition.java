// Stand-in for Forge 47's OrCondition ("forge:or", with "values").
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * A record with no null check on its children, where Forge's OrCondition rejects a null child when
 * it is built; here a null child fails only in test.
 */
public record OrCondition(ICondition... children) implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "or");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        for (ICondition child : children) {
            if (child.test(context)) {
                return true;
            }
        }
        return false;
    }

    public static final class Serializer implements IConditionSerializer<OrCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, OrCondition value) {
            json.add("values", AndCondition.writeValues(value.children()));
        }

        @Override
        public OrCondition read(JsonObject json) {
            return new OrCondition(AndCondition.readValues(json));
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
