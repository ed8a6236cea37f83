// Stand-in for Pixelmon's in-battle Pokémon: the Pokémon and its entity.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import com.pixelmonmod.pixelmon.entities.pixelmon.PixelmonEntity;

import java.util.Optional;

public class PixelmonWrapper {
    private final PixelmonEntity entity;

    public PixelmonWrapper(PixelmonEntity entity) {
        this.entity = entity;
    }

    public Optional<PixelmonEntity> getPixelmonEntity() {
        return Optional.ofNullable(entity);
    }

    public PixelmonEntity getEntity() {
        return entity;
    }

    public int getPokemonLevel() {
        return entity.getPokemon().getPokemonLevel();
    }
}
