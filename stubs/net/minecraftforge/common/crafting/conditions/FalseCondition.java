// Stand-in for Forge 47's FalseCondition ("forge:false").
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

/**
 * Unlike Forge's FalseCondition, which has a private constructor and a toString of "false", this
 * class can be built freely and keeps Object's toString.
 */
public final class FalseCondition implements ICondition {
    public static final FalseCondition INSTANCE = new FalseCondition();
    private static final ResourceLocation NAME = new ResourceLocation("forge", "false");

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return false;
    }

    public static final class Serializer implements IConditionSerializer<FalseCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, FalseCondition value) {
        }

        @Override
        public FalseCondition read(JsonObject json) {
            return FalseCondition.INSTANCE;
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
