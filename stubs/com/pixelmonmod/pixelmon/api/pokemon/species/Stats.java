// Stand-in for Pixelmon's form data: a form of a species, known by name.
package com.pixelmonmod.pixelmon.api.pokemon.species;

public record Stats(String name) {
    public String getName() {
        return name;
    }
}
