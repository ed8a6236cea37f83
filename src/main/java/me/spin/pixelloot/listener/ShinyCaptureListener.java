/*
 * Grants a reward when a capture succeeds and the caught Pokémon is shiny. The player comes from
 * the event, with the Pokémon's owner as a fallback. The Pokémon's level goes to
 * RewardHandler.handleShinyCaptureEvent when the shinyCapture config is enabled.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.events.ShinyCaptureEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class ShinyCaptureListener {

    @SubscribeEvent
    public void onShinyPixelmonCaptured(CaptureEvent.SuccessfulCapture event) {

        Pokemon pokemon = event.getPokemon();

        if (pokemon == null)
            return;

        if (!pokemon.isShiny())
            return;

        ServerPlayer player = event.getPlayer();

        // If the event carries no player, the captured Pokémon's owner is used instead; pokemon is
        // already known to be non-null at this point.
        if (player == null && pokemon != null)
            player = pokemon.getOwnerPlayer();

        if (player == null)
            return;

        // The level of the captured Pokémon, not the player's, drives the level requirement in the
        // reward handler.
        int level = pokemon.getPokemonLevel();

        ShinyCaptureEventConfig cfg = PixelLoot.getShinyEvent();

        if (cfg == null || cfg.shinyCapture == null || !cfg.shinyCapture.enabled)
            return;

        RewardHandler.handleShinyCaptureEvent(player, cfg.shinyCapture, level);
    }
}
