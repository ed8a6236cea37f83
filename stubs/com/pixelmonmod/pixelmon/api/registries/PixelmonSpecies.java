// Stand-in for Pixelmon's species registry: a small species list with dex numbers, forms and legendaries.
package com.pixelmonmod.pixelmon.api.registries;

import com.pixelmonmod.api.registry.RegistryValue;
import com.pixelmonmod.pixelmon.api.pokemon.species.Species;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public final class PixelmonSpecies {
    /**
     * Only these ten species exist here, so fromName gives an empty value for any other species
     * name, and getRandomSpecies draws only from these, unlike Pixelmon's full registry.
     */
    private static final List<Species> ALL = List.of(
            new Species("Bulbasaur", 1, false, "base"),
            new Species("Charmander", 4, false, "base", "galaxy"),
            new Species("Charizard", 6, false, "base", "galaxy"),
            new Species("Pikachu", 25, false, "base", "galaxy"),
            new Species("Magikarp", 129, false, "base"),
            new Species("Eevee", 133, false, "base"),
            new Species("Mewtwo", 150, true, "base"),
            new Species("Unown", 201, false, Stream.concat(IntStream.rangeClosed('a', 'z').mapToObj(c -> String.valueOf((char) c)),
                    Stream.of("exclamation", "question")).toArray(String[]::new)),
            new Species("Rayquaza", 384, true, "base"),
            new Species("Jirachi", 385, true, "base"));

    public static final RegistryValue<Species> UNOWN = fromName("Unown");

    private PixelmonSpecies() {
    }

    public static RegistryValue<Species> fromName(String name) {
        return new RegistryValue<>(ALL.stream().filter(species -> species.getName().equalsIgnoreCase(name)).findFirst());
    }

    public static List<Species> getAll() {
        return ALL;
    }

    public static Species getRandomSpecies() {
        return ALL.get(ThreadLocalRandom.current().nextInt(ALL.size()));
    }
}
