// Stand-in for Pixelmon's Pokédex entry status.
package com.pixelmonmod.pixelmon.api.pokedex.status;

public enum PokedexRegistrationStatus {
    CAUGHT
}
