// Stand-in for Brigadier's ArgumentBuilder (small working replacement).
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    protected Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        // Here the child is kept as a builder and built only in build(node), whereas Brigadier
        // builds it at once in then, so later changes to that builder count only here.
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    protected abstract T getThis();

    public abstract CommandNode<S> build();

    /** Adds the built children to node. */
    protected <N extends CommandNode<S>> N build(N node) {
        arguments.forEach(argument -> node.addChild(argument.build()));
        return node;
    }
}
