// Stand-in for Mojang brigadier's CommandDispatcher: only the members this mod and its host call.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    public static final char ARGUMENT_SEPARATOR_CHAR = ' ';

    private final RootCommandNode<S> root;

    public CommandDispatcher() {
        this(new RootCommandNode<>());
    }

    public CommandDispatcher(RootCommandNode<S> root) {
        this.root = root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        return built;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(new StringReader(input), source);
    }

    /** Parses the line from the reader's cursor (nodes that {@code requires} hides do not exist) and runs the last node's command. */
    public int execute(StringReader input, S source) throws CommandSyntaxException {
        Parsed<S> parsed = parseNodes(root, new StringReader(input), source, List.of(), Map.of());
        // Redirects and forks are never followed, and the last parsed node's command runs once;
        // brigadier follows a redirected node and may run a forked command once per source.
        Command<S> command = parsed.nodes().get(parsed.nodes().size() - 1).getCommand();
        if (command == null) {
            throw new CommandSyntaxException(new LiteralMessage("Unknown or incomplete command"),
                    input.getString(), input.getTotalLength());
        }
        CommandContext<S> context = new CommandContext<>(source, input.getString(), parsed.arguments(), parsed.nodes(), command);
        return command.run(context);
    }

    /** Completions for the last word of {@code input} (simplified: words are split at spaces). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        int start = input.lastIndexOf(ARGUMENT_SEPARATOR_CHAR) + 1;
        CommandNode<S> parent = root;
        Parsed<S> parsed = new Parsed<>(List.of(), Map.of());
        if (start > 0) {
            try {
                parsed = parseNodes(root, new StringReader(input.substring(0, start - 1)), source, List.of(), Map.of());
            } catch (CommandSyntaxException e) {
                return Suggestions.empty();
            }
            parent = parsed.nodes().get(parsed.nodes().size() - 1);
        }
        CommandContext<S> context = new CommandContext<>(source, input, parsed.arguments(), parsed.nodes(), parent.getCommand());
        List<Suggestions> all = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            try {
                all.add(child.listSuggestions(context, new SuggestionsBuilder(input, start)).join());
            } catch (CommandSyntaxException ignored) {
                // a provider that fails offers nothing
            }
        }
        return CompletableFuture.completedFuture(Suggestions.merge(input, all));
    }

    private record Parsed<S>(List<CommandNode<S>> nodes, Map<String, Object> arguments) {}

    private Parsed<S> parseNodes(CommandNode<S> node, StringReader original, S source,
                                 List<CommandNode<S>> nodes, Map<String, Object> arguments) throws CommandSyntaxException {
        CommandSyntaxException best = null;
        for (CommandNode<S> child : relevantChildren(node, original, source)) {
            StringReader reader = new StringReader(original);
            Map<String, Object> childArguments = new LinkedHashMap<>(arguments);
            List<CommandNode<S>> childNodes = new ArrayList<>(nodes);
            childNodes.add(child);
            try {
                child.parse(reader, childArguments);
                if (reader.canRead() && reader.peek() != ARGUMENT_SEPARATOR_CHAR) {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                if (reader.canRead(2)) {
                    reader.skip();
                    return parseNodes(child, reader, source, childNodes, childArguments);
                }
                return new Parsed<>(childNodes, childArguments);
            } catch (CommandSyntaxException e) {
                // Of several failing children, the error whose cursor got furthest wins; brigadier
                // throws a child's error only when it is the single one, and otherwise its own
                // unknown-command or unknown-argument error.
                if (best == null || e.getCursor() > best.getCursor()) {
                    best = e;
                }
            }
        }
        if (best != null) {
            throw best;
        }
        throw new CommandSyntaxException(new LiteralMessage(node == root
                ? "Unknown or incomplete command" : "Incorrect argument for command"),
                original.getString(), original.getCursor());
    }

    /** Usable children worth trying: the literal equal to the next word if there is one, else the argument nodes. */
    private List<CommandNode<S>> relevantChildren(CommandNode<S> node, StringReader reader, S source) {
        List<CommandNode<S>> arguments = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode<S> literal) {
                if (literal.matches(reader)) {
                    return List.of(child);
                }
            } else {
                arguments.add(child);
            }
        }
        return arguments;
    }
}
