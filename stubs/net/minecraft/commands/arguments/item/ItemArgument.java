// Stand-in for Minecraft 1.20.1's ItemArgument: parses an item id (namespace:path, then an optional {SNBT} tag)
// against the item registry; an unknown id is a syntax error. Suggests item ids.
package net.minecraft.commands.arguments.item;

import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> Component.translatableWithFallback("argument.item.id.invalid", "Unknown item '%s'", id));

    private final Registry<Item> items;

    public ItemArgument(CommandBuildContext context) {
        this.items = context.access().<Item>m_6632_(Registries.f_256913_).orElse(BuiltInRegistries.f_257033_);
    }

    public static ItemArgument m_235279_(CommandBuildContext context) {
        return new ItemArgument(context);
    }

    public static <S> ItemInput m_120963_(CommandContext<S> context, String name) {
        return context.getArgument(name, ItemInput.class);
    }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && isIdChar(reader.peek())) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || text.isEmpty() || !items.m_7804_(id)) {
            reader.setCursor(start);
            throw UNKNOWN_ITEM.createWithContext(reader, text);
        }
        CompoundTag tag = null;
        if (reader.canRead() && reader.peek() == '{') {
            int tagStart = reader.getCursor();
            int depth = 0;
            boolean quoted = false;
            do {
                char c = reader.read();
                // Only double quotes toggle quoting here and escapes are not skipped, so a brace
                // inside single quotes or after a backslash changes the depth, unlike Minecraft,
                // which reads the tag as SNBT directly.
                if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && c == '{') {
                    depth++;
                } else if (!quoted && c == '}') {
                    depth--;
                }
            } while (depth > 0 && reader.canRead());
            try {
                tag = TagParser.parseCompound(reader.getString().substring(tagStart, reader.getCursor()));
            } catch (IllegalArgumentException e) {
                reader.setCursor(tagStart);
                throw new CommandSyntaxException(Component.m_237113_(e.getMessage()), reader.getString(), tagStart);
            }
        }
        return new ItemInput(items.m_7745_(id), tag);
    }

    private static boolean isIdChar(char c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }

    /** Item ids that start with what was typed; without a ':' typed, the path alone may match too. */
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        // Matches only at the start of the id or path here, unlike Minecraft, which also matches
        // after an underscore and, without a ':', matches paths only in the minecraft namespace.
        items.m_6566_().stream().sorted()
                .filter(id -> id.toString().startsWith(typed) || !typed.contains(":") && id.m_135815_().startsWith(typed))
                .forEach(id -> builder.suggest(id.toString()));
        return builder.buildFuture();
    }
}
