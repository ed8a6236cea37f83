// Stand-in for Pixelmon's wild Pokémon side of a battle.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class WildPixelmonParticipant extends BattleParticipant {
    private final UUID uniqueId = UUID.randomUUID();

    public WildPixelmonParticipant(PixelmonWrapper... pokemon) {
        controlledPokemon = List.of(pokemon);
        allPokemon = pokemon;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public Entity getEntity() {
        return controlledPokemon.isEmpty() ? null : controlledPokemon.getFirst().getEntity();
    }
}
