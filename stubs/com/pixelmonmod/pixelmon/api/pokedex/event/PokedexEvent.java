// Stand-in for Pixelmon's Pokédex events: an entry's status changed, and why.
package com.pixelmonmod.pixelmon.api.pokedex.event;

import com.pixelmonmod.pixelmon.api.pokedex.status.PokedexRegistrationStatus;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public abstract class PokedexEvent extends Event {
    public static final String CAPTURE_CAUSE = "capture";

    private final ServerPlayer player;
    private final Pokemon pokemon;
    private final PokedexRegistrationStatus newStatus;
    private final String cause;

    protected PokedexEvent(ServerPlayer player, Pokemon pokemon, PokedexRegistrationStatus newStatus, String cause) {
        this.player = player;
        this.pokemon = pokemon;
        this.newStatus = newStatus;
        this.cause = cause;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    public PokedexRegistrationStatus getNewStatus() {
        return newStatus;
    }

    public String getCause() {
        return cause;
    }

    public boolean isCausedByCapture() {
        return CAPTURE_CAUSE.equals(cause);
    }

    public static class Post extends PokedexEvent {
        public Post(ServerPlayer player, Pokemon pokemon, PokedexRegistrationStatus newStatus, String cause) {
            super(player, pokemon, newStatus, cause);
        }
    }
}
