// Stand-in for Brigadier's LiteralCommandNode (small working replacement).
package com.mojang.brigadier.tree;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command) {
        super(literal, command);
    }

    @Override
    public boolean parse(String word, Map<String, Object> arguments) {
        return word.equals(getName());
    }

    @Override
    public CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // Brigadier lowercases the literal too; here a name with capitals matches only empty
        // input.
        if (getName().startsWith(builder.getRemaining().toLowerCase(Locale.ROOT))) {
            builder.suggest(getName());
        }
        return builder.buildFuture();
    }
}
