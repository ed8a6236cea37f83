/*
 * Grants the general capture reward for a successful capture of a Pokémon that is neither
 * legendary nor shiny, passing the Pokémon's level to RewardHandler. The owner stands in when the
 * event names no player, and nothing is granted when the capture config is missing or not enabled.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.events.CaptureEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class PixelmonCapturedListener {
    @SubscribeEvent
    public void onSuccessfulCapture(CaptureEvent.SuccessfulCapture event) {
        Pokemon pokemon = event.getPokemon();
        if (pokemon == null) return;

        // Only trigger for non-shiny, non-legendary Pokémon
        if (pokemon.isLegendary() || pokemon.isShiny()) return;

        ServerPlayer player = event.getPlayer();
        if (player == null && pokemon != null) player = pokemon.getOwnerPlayer();
        if (player == null) return;

        // The reward handler receives the captured Pokémon's level.
        int level = pokemon.getPokemonLevel();

        CaptureEventConfig cfg = PixelLoot.getCaptureEvent();
        if (cfg != null && cfg.capture != null && cfg.capture.enabled) {
            RewardHandler.handleCaptureEvent(player, cfg.capture, level);
        }
    }
}
