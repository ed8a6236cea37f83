/*
 * Grants the configured legendary-capture reward when a player successfully captures a legendary
 * Pokémon, falling back to the Pokémon's owner when the event names no player. Nothing is granted
 * when the config or its legendaryCapture section is missing or not enabled.
 */
package me.spin.pixelloot.listener;

import com.pixelmonmod.pixelmon.api.events.CaptureEvent;
import com.pixelmonmod.pixelmon.api.pokemon.Pokemon;

import me.spin.pixelloot.PixelLoot;
import me.spin.pixelloot.config.events.LegendaryCaptureEventConfig;
import me.spin.pixelloot.extras.RewardHandler;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;

public class LegendaryCaptureListener {

    @SubscribeEvent
    public void onLegendaryPixelmonCaptured(CaptureEvent.SuccessfulCapture event) {
        Pokemon pokemon = event.getPokemon();
        if (pokemon == null || !pokemon.isLegendary()) return;

        ServerPlayer player = event.getPlayer();
        // The owner fallback covers captures whose event carries no player.
        if (player == null && pokemon != null) player = pokemon.getOwnerPlayer();
        if (player == null) return;

        LegendaryCaptureEventConfig cfg = PixelLoot.getLegendaryEvent();
        if (cfg != null && cfg.legendaryCapture != null && cfg.legendaryCapture.enabled) {
            RewardHandler.handleLegendaryCaptureEvent(player, cfg.legendaryCapture);
        }
    }
}
