// Stand-in for Mojang's Brigadier: holds the command tree and parses, runs and completes command lines, written for this project's callers.
package com.mojang.brigadier;

import com.mojang.brigadier.ParseResults.ParsedNode;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** Adds the tree under the root, merging it into an existing root child of the same name. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        // Returns the root's child with that name, which is the merged node when one already
        // existed. Brigadier returns the freshly built node instead, even when it was merged into
        // an existing one.
        return (LiteralCommandNode<S>) root.getChild(node.getName());
    }

    public ParseResults<S> parse(String command, S source) {
        return parse(new StringReader(command), source);
    }

    public ParseResults<S> parse(StringReader command, S source) {
        StringReader reader = new StringReader(command.getString());
        reader.setCursor(command.getCursor());
        int start = reader.getCursor();
        Walk<S> walk = walk(root, reader, source, new ArrayList<>());
        reader.setCursor(walk.cursor);
        return new ParseResults<>(new CommandContext<>(source, arguments(walk.path, walk.path.size())), reader,
                walk.error, walk.path, start);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        if (parse.getError() != null) {
            throw parse.getError();
        }
        List<ParsedNode<S>> path = parse.path();
        Command<S> command = path.isEmpty() ? null : path.get(path.size() - 1).node().getCommand();
        if (command == null) {
            throw unknown(parse.getReader());
        }
        return command.run(parse.getContext());
    }

    /** Completions for the last word of the input (empty after a trailing space). */
    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        String input = parse.getReader().getString();
        int wordStart = Math.max(parse.start(), input.lastIndexOf(' ') + 1);
        String partial = input.substring(wordStart).toLowerCase(Locale.ROOT);
        List<ParsedNode<S>> path = parse.path();

        CommandNode<S> parent = null;
        int matched = 0;
        if (wordStart == parse.start()) {
            parent = root;
        } else {
            for (int i = 0; i < path.size(); i++) {
                if (path.get(i).end() == wordStart - 1) {
                    parent = path.get(i).node();
                    matched = i + 1;
                    break;
                }
            }
        }
        if (parent == null) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }

        S source = parse.getContext().getSource();
        CommandContext<S> context = new CommandContext<>(source, arguments(path, matched));
        List<String> literals = new ArrayList<>();
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                futures.add(suggestArgument(argument, context, new SuggestionsBuilder(input, wordStart)));
            } else {
                literals.add(child.getName());
            }
        }
        // Failed suggestion futures are skipped, and the rest are still merged. Brigadier waits
        // with thenRun, so one failed provider leaves it with no merged result. This stub also
        // filters argument suggestions by the typed prefix itself, which Brigadier leaves to each
        // provider.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).handle((ignored, failure) -> {
            List<String> texts = new ArrayList<>(literals);
            for (CompletableFuture<Suggestions> future : futures) {
                if (!future.isCompletedExceptionally()) {
                    for (Suggestion suggestion : future.join().getList()) {
                        texts.add(suggestion.getText());
                    }
                }
            }
            texts.removeIf(text -> !text.toLowerCase(Locale.ROOT).startsWith(partial));
            return new Suggestions(texts);
        });
    }

    private CompletableFuture<Suggestions> suggestArgument(ArgumentCommandNode<S, ?> argument,
            CommandContext<S> context, SuggestionsBuilder builder) {
        try {
            SuggestionProvider<S> provider = argument.getCustomSuggestions();
            CompletableFuture<Suggestions> future = provider != null
                    ? provider.getSuggestions(context, builder)
                    : argument.getType().listSuggestions(context, builder);
            return future != null ? future : CompletableFuture.completedFuture(new Suggestions(List.of()));
        } catch (CommandSyntaxException | RuntimeException e) {
            return CompletableFuture.completedFuture(new Suggestions(List.of()));
        }
    }

    /** Where one attempt to match the input got to: the matched path, the cursor, and the error (null = all matched). */
    private record Walk<S>(List<ParsedNode<S>> path, int cursor, CommandSyntaxException error) {
    }

    /**
     * Matches the rest of the input (the reader sits at the start of a word) against the visible
     * children of node. A literal equal to the word is the only candidate; otherwise every argument
     * child is tried in order. The first full match wins; if none, the attempt that got furthest.
     */
    private Walk<S> walk(CommandNode<S> node, StringReader reader, S source, List<ParsedNode<S>> path) {
        int start = reader.getCursor();
        if (!reader.canRead()) {
            return new Walk<>(path, start, null);
        }
        String word = reader.readUnquotedString();
        reader.setCursor(start);

        List<CommandNode<S>> candidates = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode && child.getName().equals(word) && child.canUse(source)) {
                candidates.add(child);
            }
        }
        if (candidates.isEmpty()) {
            for (CommandNode<S> child : node.getChildren()) {
                if (child instanceof ArgumentCommandNode && child.canUse(source)) {
                    candidates.add(child);
                }
            }
        }

        Walk<S> best = null;
        for (CommandNode<S> child : candidates) {
            reader.setCursor(start);
            Object value = null;
            try {
                if (child instanceof ArgumentCommandNode<S, ?> argument) {
                    value = argument.getType().parse(reader);
                } else {
                    reader.readUnquotedString();
                }
            } catch (CommandSyntaxException e) {
                best = furthest(best, new Walk<>(path, reader.getCursor(), e));
                continue;
            }
            if (reader.canRead() && reader.peek() != ' ') {
                best = furthest(best, new Walk<>(path, reader.getCursor(), new CommandSyntaxException(
                        "Expected a space after argument " + child.getName() + ": " + reader.getRemaining())));
                continue;
            }
            List<ParsedNode<S>> next = new ArrayList<>(path);
            next.add(new ParsedNode<>(child, start, reader.getCursor(), value));
            if (!reader.canRead()) {
                return new Walk<>(next, reader.getCursor(), null);
            }
            reader.skip();
            Walk<S> result = reader.canRead()
                    ? walk(child, reader, source, next)
                    : new Walk<>(next, reader.getCursor(), unknown(reader));
            if (result.error() == null) {
                return result;
            }
            best = furthest(best, result);
        }
        return best != null ? best : new Walk<>(path, start, unknown(reader));
    }

    private static <S> Walk<S> furthest(Walk<S> best, Walk<S> candidate) {
        if (best == null || candidate.path().size() > best.path().size()
                || (candidate.path().size() == best.path().size() && candidate.cursor() > best.cursor())) {
            return candidate;
        }
        return best;
    }

    private static <S> Map<String, Object> arguments(List<ParsedNode<S>> path, int count) {
        Map<String, Object> arguments = new HashMap<>();
        for (ParsedNode<S> parsed : path.subList(0, count)) {
            if (parsed.value() != null) {
                arguments.put(parsed.node().getName(), parsed.value());
            }
        }
        return arguments;
    }

    private static CommandSyntaxException unknown(StringReader reader) {
        return new CommandSyntaxException("Unknown or incomplete command: " + reader.getString());
    }
}
