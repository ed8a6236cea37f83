// Stand-in for Pixelmon's palette (skin), known by name: "none", "shiny", ...
package com.pixelmonmod.pixelmon.api.pokemon.species.palette;

public record PaletteProperties(String name) {
    public String getName() {
        return name;
    }
}
