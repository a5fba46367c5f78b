// Stand-in for Brigadier's CommandDispatcher (small working replacement): words split by spaces, matched down the tree.
package com.mojang.brigadier;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    private final LiteralCommandNode<S> root = new LiteralCommandNode<>("", null);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /** Runs a command line given without its leading slash. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new LinkedHashMap<>();
        CommandNode<S> node = root;
        // Unlike Brigadier, which tries each fitting child and keeps the best parse, each word
        // here goes to the first child that accepts it, and an argument type that rejects the word
        // throws at once instead of letting later siblings try.
        for (String word : input.split(" ", -1)) {
            node = child(node, word, arguments);
        }
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** The completions for the last word of a partly typed line, given without its leading slash. */
    public List<String> getCompletionSuggestions(String input, S source) {
        String[] words = input.split(" ", -1);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<String> completions = new ArrayList<>();
        try {
            CommandNode<S> node = root;
            for (int i = 0; i < words.length - 1; i++) {
                node = child(node, words[i], arguments);
            }
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (CommandNode<S> child : node.getChildren()) {
                completions.addAll(child.listSuggestions(context, new SuggestionsBuilder(words[words.length - 1])).join().getList());
            }
        } catch (CommandSyntaxException e) {
            // an unknown word earlier in the line: nothing to offer
        }
        completions.sort(String.CASE_INSENSITIVE_ORDER);
        return completions;
    }

    private CommandNode<S> child(CommandNode<S> node, String word, Map<String, Object> arguments) throws CommandSyntaxException {
        for (CommandNode<S> child : node.getChildren()) {
            if (child.parse(word, arguments)) {
                return child;
            }
        }
        throw new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
    }
}
