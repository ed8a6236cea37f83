// Stand-in for Pixelmon's party of Pokémon.
package com.pixelmonmod.pixelmon.api.storage;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import java.util.List;

public record PartyStorage(List<Pokemon> pokemon) {
    /**
     * The mean level of the party, rounded down; 0 for an empty party.
     */
    public int getAverageLevel() {
        return (int) pokemon.stream().mapToInt(Pokemon::getPokemonLevel).average().orElse(0);
    }
}
