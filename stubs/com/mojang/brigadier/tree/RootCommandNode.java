// Stand-in for Mojang's Brigadier: the nameless root of the command tree, written for this project's callers.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super("", null, source -> true);
    }
}
