// Stand-in for Pixelmon's Pokémon: species, form, palette, level, its own UUID and its owner once caught.
package com.pixelmonmod.pixelmon.api.pokemon;

import com.pixelmonmod.pixelmon.api.pokemon.species.Species;
import com.pixelmonmod.pixelmon.api.pokemon.species.Stats;
import com.pixelmonmod.pixelmon.api.pokemon.species.palette.PaletteProperties;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public class Pokemon {
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final Stats form;
    private final PaletteProperties palette;
    private final int level;
    private ServerPlayer owner;

    public Pokemon(Species species, Stats form, PaletteProperties palette, int level) {
        this.species = species;
        this.form = form;
        this.palette = palette;
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public Stats getForm() {
        return form;
    }

    public PaletteProperties getPalette() {
        return palette;
    }

    public int getPokemonLevel() {
        return level;
    }

    public boolean isLegendary() {
        return species.isLegendary();
    }

    public boolean isShiny() {
        return palette != null && palette.getName().equalsIgnoreCase("shiny");
    }

    public ServerPlayer getOwnerPlayer() {
        return owner;
    }

    public void setOwner(ServerPlayer owner) {
        this.owner = owner;
    }
}
