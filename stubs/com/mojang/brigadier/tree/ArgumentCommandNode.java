// Stand-in for Brigadier's ArgumentCommandNode (small working replacement).
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;
    private final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, Command<S> command, ArgumentType<T> type, SuggestionProvider<S> suggestions) {
        super(name, command);
        this.type = type;
        this.suggestions = suggestions;
    }

    @Override
    public boolean parse(String word, Map<String, Object> arguments) throws CommandSyntaxException {
        // Stores the value under this node's name; a word the type rejects throws here rather than
        // making parse return false.
        arguments.put(getName(), type.parse(word));
        return true;
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) throws CommandSyntaxException {
        return suggestions == null ? builder.buildFuture() : suggestions.getSuggestions(context, builder);
    }
}
