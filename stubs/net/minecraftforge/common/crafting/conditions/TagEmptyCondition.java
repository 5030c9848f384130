// Stand-in for Forge 47's TagEmptyCondition ("forge:tag_empty", with an item "tag").
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public record TagEmptyCondition(TagKey<Item> tag) implements ICondition {
    private static final ResourceLocation NAME = new ResourceLocation("forge", "tag_empty");

    public TagEmptyCondition(ResourceLocation tag) {
        this(TagKey.m_203882_(Registries.f_256913_, tag));
    }

    @Override
    public ResourceLocation getID() {
        return NAME;
    }

    @Override
    public boolean test(IContext context) {
        return context.getTag(tag).isEmpty();
    }

    public static final class Serializer implements IConditionSerializer<TagEmptyCondition> {
        public static final Serializer INSTANCE = new Serializer();

        @Override
        public void write(JsonObject json, TagEmptyCondition value) {
            json.addProperty("tag", value.tag().f_203868_().toString());
        }

        @Override
        public TagEmptyCondition read(JsonObject json) {
            // A missing "tag" ends in a NullPointerException here, while Forge's serializer reads
            // it with GsonHelper and throws JsonSyntaxException.
            return new TagEmptyCondition(new ResourceLocation(json.get("tag").getAsString()));
        }

        @Override
        public ResourceLocation getID() {
            return NAME;
        }
    }
}
