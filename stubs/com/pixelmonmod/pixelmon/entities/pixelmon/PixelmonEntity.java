// Stand-in for Pixelmon's Pokémon entity in the world: its Pokémon and its boss tier.
package com.pixelmonmod.pixelmon.entities.pixelmon;

import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;
import com.pixelmonmod.pixelmon.api.pokemon.boss.BossTier;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PixelmonEntity extends Entity {
    private final Pokemon pokemon;
    private final BossTier bossTier;

    public PixelmonEntity(Level level, Pokemon pokemon, BossTier bossTier) {
        super(pokemon.getSpecies().getName(), pokemon.getUUID(), level);
        this.pokemon = pokemon;
        this.bossTier = bossTier;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public BossTier getBossTier() {
        return bossTier;
    }
}
