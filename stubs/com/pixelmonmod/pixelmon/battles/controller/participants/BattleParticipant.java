// Stand-in for Pixelmon's battle side: its Pokémon and its opponents.
package com.pixelmonmod.pixelmon.battles.controller.participants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public abstract class BattleParticipant {
    public List<PixelmonWrapper> controlledPokemon = new ArrayList<>();
    public PixelmonWrapper[] allPokemon = new PixelmonWrapper[0];
    private final List<BattleParticipant> opponents = new ArrayList<>();

    public List<BattleParticipant> getOpponents() {
        return opponents;
    }

    public boolean isPlayer() {
        return false;
    }

    public abstract Entity getEntity();
}
