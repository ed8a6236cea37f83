// Stand-in for Mojang's Brigadier: a sorted, duplicate-free list of completions, written for this project's callers.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

public class Suggestions {
    private final List<Suggestion> list;

    /**
     * Brigadier's constructor takes a StringRange and a list; this one takes bare texts and sorts
     * them itself.
     */
    public Suggestions(Collection<String> texts) {
        TreeSet<String> sorted = new TreeSet<>(
                Comparator.comparing((String s) -> s.toLowerCase()).thenComparing(Comparator.naturalOrder()));
        sorted.addAll(texts);
        List<Suggestion> result = new ArrayList<>();
        for (String text : sorted) {
            result.add(new Suggestion(text));
        }
        this.list = List.copyOf(result);
    }

    public List<Suggestion> getList() {
        return list;
    }
}
