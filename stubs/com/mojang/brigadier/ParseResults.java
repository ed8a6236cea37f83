// Stand-in for Mojang's Brigadier: the outcome of parsing one command line, written for this project's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.List;

public class ParseResults<S> {
    /** One matched node: its span [start, end) in the input and, for an argument, its parsed value. */
    record ParsedNode<S>(CommandNode<S> node, int start, int end, Object value) {
    }

    private final CommandContext<S> context;
    private final StringReader reader;
    private final CommandSyntaxException error;
    private final List<ParsedNode<S>> path;
    private final int start;

    ParseResults(CommandContext<S> context, StringReader reader, CommandSyntaxException error,
            List<ParsedNode<S>> path, int start) {
        this.context = context;
        this.reader = reader;
        this.error = error;
        this.path = List.copyOf(path);
        this.start = start;
    }

    /** The source and every argument parsed so far. */
    public CommandContext<S> getContext() {
        return context;
    }

    /** The input, with the cursor where parsing stopped (at the end on success, at the bad word on error). */
    public StringReader getReader() {
        return reader;
    }

    /** The error found while parsing, or null if the whole input matched the tree. */
    public CommandSyntaxException getError() {
        return error;
    }

    List<ParsedNode<S>> path() {
        return path;
    }

    int start() {
        return start;
    }
}
